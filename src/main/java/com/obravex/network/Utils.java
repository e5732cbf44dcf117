package com.obravex.network;

import android.text.TextUtils;

import okhttp3.Request;

public class Utils {

    public static String getVersionedUrl(Request request) {
        String version = request.a("APIVersion");
        if (TextUtils.isEmpty(version)) {
            return request.a().h();
        }
        return request.a().h() + "$" + version;
    }
}
