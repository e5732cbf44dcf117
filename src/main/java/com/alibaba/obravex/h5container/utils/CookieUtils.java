/*
 * Clears every WebView cookie while keeping at most one allow-listed cookie for a given host.
 * clearCookies reads the host's cookie string before the wipe erases it, asks skippingCookie for
 * the first pair whose name is on the allow list, removes all cookies with the API chosen by
 * Android version, then writes that pair back for the host. Any exception is logged and ends the
 * call, so a failure after the wipe leaves nothing restored.
 */
package com.alibaba.obravex.h5container.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.nebula.util.H5CookieUtil;
import com.alipay.mobile.nebula.util.H5Log;

import java.net.URI;

public class CookieUtils {

    private static final String TAG = "CookieUtils";

    public static void clearCookies(Context ctx, String host, String[] whiteCookies) {

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = H5CookieUtil.getCookie(host);
            String whiteCookie = "";

            if (!TextUtils.isEmpty(cookieStr) && whiteCookies != null && whiteCookies.length > 0) {
                whiteCookie = skippingCookie(host, cookieStr, whiteCookies);
            }

            // From API level 22 removeAllCookies and flush are used; below that the legacy removal
            // calls run inside a CookieSyncManager sync cycle.
            if (Build.VERSION.SDK_INT >= 22) {
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                CookieSyncManager syncManager = CookieSyncManager.createInstance(ctx);
                syncManager.startSync();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                syncManager.stopSync();
                syncManager.sync();
            }
            H5Log.d(TAG, String.format("clearCookies url: %s, cookieStr: %s, whiteCookie: %s",
                    host, cookieStr, whiteCookie));
            // The saved pair is written back only when a cookie string was read and a name
            // matched.
            if (!TextUtils.isEmpty(whiteCookie) && !TextUtils.isEmpty(cookieStr)) {
                H5CookieUtil.setCookie(host, whiteCookie);
            }
        } catch (Exception e) {
            H5Log.e(TAG, "clearCookies error: %s", e);
        }
    }

    /**
     * Returns only the first matching pair, trimmed; the name is compared exactly as it falls
     * after splitting on ';' and '='. Example: "sid=2; a=1" with allow list {"sid"} yields
     * "sid=2".
     */
    private static String skippingCookie(String sourceUrl, String cookies, String[] whiteCookies) {
        String skipping = "";
        //异常检查
        if (whiteCookies == null || whiteCookies.length == 0) return skipping;
        if (TextUtils.isEmpty(cookies)) return skipping;

        try {
            // URI.create throws on a malformed URL, which the catch turns into an empty result;
            // the parsed URI is used only for this check.
            URI sourceUri = URI.create(sourceUrl);
            if (sourceUri == null) {
                return skipping;
            }

            String[] splitCookies = cookies.split(";");
            H5Log.d(TAG, String.format("skippingCookie splitCookies: %s", JSON.toJSON(splitCookies)));
            if (splitCookies == null || splitCookies.length == 0) return skipping;

            for (String cookie : splitCookies) {
                if (TextUtils.isEmpty(cookie)) continue;
                // Only element 0 is read, so a value that itself contains '=' does not affect the
                // name.
                String[] splitVs = cookie.split("=");
                if (splitVs == null || splitVs.length == 0) continue;

                String key = splitVs[0];
                H5Log.d(TAG, String.format("skippingCookie key: %s", key));
                if (TextUtils.isEmpty(key)) continue;

                for (String item : whiteCookies) {
                    if (!TextUtils.isEmpty(item) && TextUtils.equals(item, key)) {
                        return cookie.trim();
                    }
                }
            }
        } catch (Exception e) {
            return skipping;
        }
        return skipping;
    }

}
