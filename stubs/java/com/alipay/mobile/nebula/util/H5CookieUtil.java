// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.util): the cookies of the pages' web
// views, through android.webkit.CookieManager.
package com.alipay.mobile.nebula.util;

import android.webkit.CookieManager;

public class H5CookieUtil {
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Sets each "name=value" of a cookie header for the url. */
    public static void setCookie(String url, String cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : cookies.split(";")) {
            if (!cookie.trim().isEmpty()) {
                manager.setCookie(url, cookie.trim());
            }
        }
        manager.flush();
    }
}
