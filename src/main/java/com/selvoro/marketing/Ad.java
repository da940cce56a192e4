/*
 * Fills one ad slot with either a WebView showing ads from a host named after the app or an AdMob
 * banner. The constructor adds both views to the parent layout and sends the AdMob request.
 * start() then reloads the WebView on a repeating timer, passing each load through the handler.
 * The WebView client picks which view is visible after each page finishes or fails, guided by the
 * shared runLoad flag. Pair start() with stop(), and call destroy() last because it tears down
 * both views.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.openfeint.api.R;

import java.util.Timer;
import java.util.TimerTask;

public class Ad {
    private static final String ADMOB_ID = "YOUR_ADMOB_ID"; // AdMobの公開IDをセット
    private static final int AD_INTERVAL = 30000; // 広告を読み込むタイミング(ミリ秒)
    private Activity activity;
    /**
     * Created when the Ad is built, so it posts to that thread's looper; WebView calls from the
     * timer go through it rather than running on the timer thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    private StringBuilder paramUrl;
    private String appNameUrl;
    private WebView webView;
    private AdView adView;
    /**
     * Set before every timed load and cleared on a load error. While it is false, page-finished
     * events leave the views as they are, so AdMob stays shown until the next cycle.
     */
    private boolean runLoad;

    public Ad(Activity activity, LinearLayout parent) {
        this.activity = activity;

        /*
         * 広告を受取るためのパラメーターを生成しておく
         */
        paramUrl = UserInfos.UserParams(activity.getApplicationContext());

        /*
         * ドメインを名称を生成しておく
         * ドメインにはa-z(アルファベット小文字)と0-9の文字のみが使えるので文字変換する
         */
        appNameUrl = activity.getApplicationContext().getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

        /*
         * WebViewのセットアップをする
         */
        webView = new WebView(activity);
        webView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ApiLevel11AndHigher.setWebView(webView);
        // Kept hidden until a page finishes, so the AdMob banner fills the slot first.
        webView.setVisibility(View.GONE);
        parent.addView(webView);

        /*
         * AdMobのセットアップをする
         */
        adView = new AdView(activity, AdSize.BANNER, ADMOB_ID);
        // The AdMob banner is loaded once here and is only shown or hidden afterwards; the timer
        // never requests it again.
        parent.addView(adView);
        adView.loadAd(new AdRequest());
    }

    /*
     * 広告の読み込みを開始する
     */
    public void start() {
        timer = new Timer();
        // A delay of 0 runs the first load at once, then it repeats every AD_INTERVAL (30000 ms).
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        /*
                         * 広告を読み込む
                         * URLはアプリ名(英数字のみ)とパラメーターを渡す
                         */
                        runLoad = true;
                        webView.stopLoading();
                        webView.setVisibility(View.GONE);
                        // The current time appended last makes each request URL differ from the
                        // one before, so a cached page is not reused.
                        webView.loadUrl("http://" + appNameUrl + ".android.adhost.example/android/ad/talking/ad_top.pl?"
                                + paramUrl + "&" + System.currentTimeMillis());
                    }
                });
            }
        }, 0L, AD_INTERVAL);
    }

    /*
     * 広告の読み込みを停止する
     */
    public void stop() {
        if (timer != null) timer.cancel(); // start前に呼ばれることがあるのでnullチェック
        webView.stopLoading();
    }

    /*
     * アクティビティを破棄するとき呼び出す
     */
    public void destroy() {
        stop();
        webView.clearCache(true);
        webView.destroy();
        adView.destroy();
    }

    /*
     * WebViewのロード処理を監視し、NoAdがもらえた場合はAdMobを表示し、メッセージがもらえた場合はWebViewを表示する
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            /*
             * URLが当アプリのドメインと無関係の時は外部にディスパッチし、当アプリのドメインの場合はそのままWebViewでロードする
             */
            if (url.startsWith("http://" + appNameUrl + ".")) view.loadUrl(url);
            else activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (runLoad) {
                // A URL containing "noad.html" means the host had no ad, so AdMob takes the slot.
                if (url.contains("noad.html")) {
                    view.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                }
            }
        }

        /*
         * ページの読み込みエラーが発生したらAdMobを表示する
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            runLoad = false;
            view.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 広告を読み込むWebViewにハードウェアアクセラレーションの影響を除くメソッドを作る
     */
    private static final class ApiLevel11AndHigher {
        static void setWebView(WebView wv) {
            // Software layer type keeps the transparent ad WebView off hardware acceleration; this
            // is only called on API 11 and up, where setLayerType exists.
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
