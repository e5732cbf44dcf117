// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): switches the SDK's own console logging.
package com.aliyun.sls.android.sdk;

public class SLSLog {
    static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }
}
