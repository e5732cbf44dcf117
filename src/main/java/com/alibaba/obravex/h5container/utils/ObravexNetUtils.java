/*
 * Checks whether a URL's scheme and host fall in an allowed intranet domain set; debug mode also
 * accepts the dev patterns.
 */
package com.alibaba.obravex.h5container.utils;

import android.net.Uri;

public class ObravexNetUtils {
    private static String DEV_INTRANETADDR_REGEX =
            "^(http|https)://(.*\\.corp\\-dev\\.example|[\\w+-]*\\.corp\\-one\\.example|[\\w+-]*\\.corp\\-forum\\.example|[\\w+-]*\\.corp\\-portal\\.example|[\\w+-]*\\.corp\\-open\\.example)";
    private static String ONLINE_INTRANETADDR_REGEX =
            "^(http|https)://(.*\\.corp\\-main\\.example|[\\w+-]*\\.corp\\-one\\.example|\\w+\\.corp\\-forum\\.example|[\\w+-]*\\.corp\\-portal\\.example|[\\w+-]*\\.corp\\-open\\.example|[\\w+-]*\\.corp\\-site\\.example)";

    public static boolean isValidateIntranetAddr(String url) {
        Uri uri = null;
        try {
            // A parse failure leaves uri null, which yields false.
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValidateIntranetAddr(uri);
    }

    public static boolean isValidateIntranetAddr(Uri uri) {
        if (uri == null) return false;
        // Port, path and query are ignored; a missing scheme or host becomes "null" and fails the
        // http/https prefix.
        String address = uri.getScheme() + "://" + uri.getHost();

        if (H5EnvUtils.isH5InDebugMode()) {
            return address.matches(DEV_INTRANETADDR_REGEX) || address.matches(ONLINE_INTRANETADDR_REGEX);
        }

        return address.matches(ONLINE_INTRANETADDR_REGEX);
    }
}
