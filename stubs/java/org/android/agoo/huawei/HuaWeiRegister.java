// Stand-in for the Agoo Huawei vendor channel (org.android.agoo.huawei): registration is remembered
// only (no HMS here). The app calls the obfuscated name a(...).
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    static volatile Application registered;

    public static void a(Application application) {
        registered = application;
    }
}
