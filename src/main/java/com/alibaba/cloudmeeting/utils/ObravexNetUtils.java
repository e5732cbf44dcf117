/*
 * Tests whether a URL's scheme and host match the allowed intranet patterns; dev builds accept
 * both pattern sets, others only the online one.
 */
package com.alibaba.cloudmeeting.utils;

import android.net.Uri;

import com.obravex.baseutil.Platform;

public class ObravexNetUtils {

    private static String DEV_INTRANETADDR_REGEX = "^(http|https)://(.*\\.intranet\\-dev\\.example|\\w+\\.payment\\-corp\\.example|\\w+\\.techforum\\.example|\\w+\\.internal\\-portal\\.example|\\w+\\.opensource\\-mirror\\.example)";
    private static String ONLINE_INTRANETADDR_REGEX = "^(http|https)://(.*\\.corp\\-intranet\\.example|\\w+\\.payment\\-corp\\.example|\\w+\\.techforum\\.example|\\w+\\.internal\\-portal\\.example|\\w+\\.opensource\\-mirror\\.example|\\w+\\.payment\\.example)";

    public static boolean isValidateIntranetAddr(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValidateIntranetAddr(uri);
    }

    public static boolean isValidateIntranetAddr(Uri parse) {
        if (parse == null) {
            return false;
        }
        // Port, path and query are dropped, and a missing scheme or host becomes the text null,
        // which never matches. matches() must cover the whole string and is case-sensitive, so
        // HTTPS fails; the \w+ alternatives allow only one label before their suffix.
        String address = parse.getScheme() + "://" + parse.getHost();
        boolean isValidateIntranetAddr;
        if (Platform.isDev()) {
            isValidateIntranetAddr = address.matches(DEV_INTRANETADDR_REGEX) ||
                    address.matches(ONLINE_INTRANETADDR_REGEX);
        } else {
            isValidateIntranetAddr = address.matches(ONLINE_INTRANETADDR_REGEX);
        }

        return isValidateIntranetAddr;
    }
}
