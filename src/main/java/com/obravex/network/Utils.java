/*
 * Builds a request label from the encoded path, plus "$" and the APIVersion header when present.
 */
package com.obravex.network;

import android.text.TextUtils;

import okhttp3.Request;

public class Utils {

    /**
     * Example: path /a/b with no APIVersion header gives "/a/b"; with APIVersion 3 it gives
     * "/a/b$3".
     */
    public static String getVersionedUrl(Request request) {
        String version = request.header("APIVersion");
        if (TextUtils.isEmpty(version)) {
            return request.url().encodedPath();
        }
        return request.url().encodedPath() + "$" + version;
    }
}
