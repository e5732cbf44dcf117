// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.util): the container's log, handed to
// the H5LogProvider the app set, else to android.util.Log.
package com.alipay.mobile.nebula.util;

import android.util.Log;

import com.alipay.mobile.nebula.provider.H5LogProvider;

public class H5Log {
    private static H5LogProvider provider() {
        return (H5LogProvider) H5Utils.getProvider(H5LogProvider.class.getName());
    }

    public static void d(String tag, String msg) {
        H5LogProvider p = provider();
        if (p != null) p.d(tag, msg); else Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        H5LogProvider p = provider();
        if (p != null) p.w(tag, msg); else Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        H5LogProvider p = provider();
        if (p != null) p.e(tag, msg, throwable); else Log.e(tag, String.valueOf(msg), throwable);
    }
}
