// Stand-in for the ACCS push SDK (com.taobao.accs): the legacy app-key setter, remembered in memory.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    static volatile String appKey;
    static volatile int env;

    public static void setAppkey(Context context, String appKey, @AccsClientConfig.ENV int env) {
        ACCSManager.appKey = appKey;
        ACCSManager.env = env;
    }
}
