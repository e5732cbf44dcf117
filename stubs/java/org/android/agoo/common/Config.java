// Stand-in for the Agoo push SDK (org.android.agoo): reads the device token that TaobaoRegister.register
// stored. The app calls the obfuscated name g(...).
package org.android.agoo.common;

import android.content.Context;

public class Config {
    /** The Agoo device token, or null before registration. */
    public static String g(Context context) {
        return context.getSharedPreferences("Agoo_AppStore", Context.MODE_PRIVATE).getString("deviceId", null);
    }
}
