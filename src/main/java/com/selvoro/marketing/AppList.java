/*
 * Opens the CallBy caller's app list page in a WebView, on a host made from this app's name, with
 * the UserInfos query added. Links on that host load in place; all others go to the system as a
 * view intent.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.openfeint.api.R;

/*
 * 呼び出し元("CallBy")向けのアプリ一覧をWebViewで表示する
 */
public class AppList extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * ドメインはAdと同じくアプリ名(英数字のみ)から作る
         */
        final String appNameUrl = getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /*
                 * 当アプリのドメインはWebViewでロードし、それ以外は外部にディスパッチする
                 */
                if (url.startsWith("http://" + appNameUrl + ".")) view.loadUrl(url);
                else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true after either branch means the WebView never follows a link by
                // itself.
                return true;
            }
        });
        setContentView(webView);

        webView.loadUrl("http://" + appNameUrl + ".android.adhost.example/android/applist/"
                + getIntent().getStringExtra("CallBy").toLowerCase() + "/app_list.pl?" + UserInfos.UserParams(this));
    }
}
