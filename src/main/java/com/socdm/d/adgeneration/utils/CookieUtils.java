/*
 * Static wrappers over the WebView CookieManager and CookieSyncManager. initCookies starts syncing
 * and enables cookies, and setCookie2 writes one cookie with a domain chosen from the URL, then
 * flushes it. getCookie2 reads a URL's cookie header, and parseCookies splits that header into a
 * map. initCookies must run first, because CookieSyncManager.getInstance throws until
 * createInstance has been called.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Map;

public class CookieUtils {


    public static String getCookie2(final String url) {
        return (CookieManager.getInstance().getCookie(url));
    }

    public static void stopCookieSync() {
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Cookie の初期化を行います
     */
    public static void initCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        // Expired cookies are dropped once at startup.
        CookieManager.getInstance().removeExpiredCookie();
    }

    public static void setCookie2(String url, String key, String value, String expires) {
        // A null or empty key writes nothing.
        if ((key != null) && (key.length() > 0)) {
            // This domain is used when the URL contains neither of the two hosts below.
            String url_regex = "api-test.ads.example";
            if (url.contains("d.adserver.example"))
                url_regex = "d.adserver.example";
            else if (url.contains(".partner-ads.example"))
                url_regex = ".partner-ads.example";

            String host = key
                    + "=" + value + "; domain=" + url_regex + "; path=/;"
                    + (((expires != null) && (expires.length() > 0)) ? "expires=" + expires + ";" : "");
            CookieManager.getInstance().setCookie(url, host);
            // The sync pushes the new cookie to storage right away.
            CookieSyncManager.getInstance().sync();
        }
    }

    public static Map parseCookies(final String cookies) {
        Map<String, String> map = new HashMap<String, String>();

        if ((cookies != null) && (cookies.length() > 0)) {
            // The -1 limit keeps trailing empty pieces; their empty keys are then skipped.
            String[] vals = cookies.split(";", -1);

            for (String val : vals) {
                // Limit 2 keeps later '=' inside the value, so "t=a=b" gives t -> "a=b"; a
                // repeated key keeps its last value.
                String[] kv = val.trim().split("=", 2);
                if (kv[0].length() > 0) {
                    // A piece with no '=' has no kv[1], so its value is taken as empty.
                    map.put(kv[0], (kv.length > 1) ? kv[1] : "");
                }
            }
        }
        return map;
    }
}
