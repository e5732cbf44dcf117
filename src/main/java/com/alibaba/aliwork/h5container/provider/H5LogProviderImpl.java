/*
 * Sends the H5 container's debug, warning and error logs to logcat under the caller's tag with a
 * fixed prefix.
 */
package com.alibaba.aliwork.h5container.provider;

import android.util.Log;

import com.alipay.mobile.nebula.provider.H5LogProvider;

/**
 * h5容器日志输出, 统一加上"H5-"前缀写入logcat
 */
public class H5LogProviderImpl implements H5LogProvider {

    private static final String PREFIX = "H5-";

    @Override
    public void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(msg), throwable);
    }
}
