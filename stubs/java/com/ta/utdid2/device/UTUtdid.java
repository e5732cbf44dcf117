// Stand-in for the UTDID SDK (com.ta.utdid2): a random per-install device id (24 URL-safe Base64
// characters), made on first use and kept in the private SharedPreferences file "utdid2".
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTUtdid {
    private static UTUtdid instance;
    private final String value;

    private UTUtdid(String value) {
        this.value = value;
    }

    /** Null only when no id exists yet and there is no context to make one. */
    public static synchronized UTUtdid instance(Context context) {
        if (instance == null && context != null) {
            SharedPreferences sp = context.getSharedPreferences("utdid2", Context.MODE_PRIVATE);
            String id = sp.getString("utdid", null);
            if (id == null) {
                byte[] bytes = new byte[18];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
                sp.edit().putString("utdid", id).commit();
            }
            instance = new UTUtdid(id);
        }
        return instance;
    }

    public String getValue() {
        return value;
    }
}
