// Stand-in for the Agoo Xiaomi vendor channel (org.android.agoo.xiaomi): the app id and key are
// remembered only (no MiPush here). The app calls the obfuscated name a(...).
package org.android.agoo.xiaomi;

import android.app.Application;

public class MiPushRegistar {
    static volatile String appId;
    static volatile String appKey;

    public static void a(Application application, String appId, String appKey) {
        MiPushRegistar.appId = appId;
        MiPushRegistar.appKey = appKey;
    }
}
