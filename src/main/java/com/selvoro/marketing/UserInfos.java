/*
 * Builds the query string that the ad and app list pages receive, URI-encoding each text value so
 * that spaces or ampersands cannot split the query.
 */
package com.selvoro.marketing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class UserInfos {

    /*
     * 広告を受取るためのパラメーター: アプリのパッケージとバージョン、Androidのバージョン、端末の機種と言語
     */
    public static StringBuilder UserParams(Context context) {
        int versionCode = 0;
        // If the package lookup fails, version stays 0 and the query is still built.
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        StringBuilder params = new StringBuilder();
        params.append("package=").append(Uri.encode(context.getPackageName()));
        params.append("&version=").append(versionCode);
        params.append("&android=").append(Uri.encode(Build.VERSION.RELEASE));
        params.append("&model=").append(Uri.encode(Build.MODEL));
        params.append("&language=").append(Uri.encode(Locale.getDefault().getLanguage()));
        // Returned without a leading question mark; AppList adds it before appending.
        return params;
    }
}
