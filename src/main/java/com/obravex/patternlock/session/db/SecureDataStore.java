/*
 * Reads and removes string values in the security SDK's dynamic data store, falling back to a
 * private SharedPreferences file when the store has nothing for a key. Fallback text is passed
 * through the SDK's dynamic decryption. The raw text is returned if decryption yields nothing or
 * throws. The constructor throws IllegalStateException if the SDK manager, the store component or
 * the encryption component is unavailable.
 */
package com.obravex.patternlock.session.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obravex.patternlock.utils.LogUtils;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

class SecureDataStore {

    private static final String TAG = LogUtils.getTag(SecureDataStore.class);

    private final IDynamicDataStoreComponent dataStore;
    private final IDynamicDataEncryptComponent encryptComponent;
    private final SharedPreferences preferences;

    SecureDataStore(final Context context) {
        final SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
        if (null == securityGuardManager) {
            throw new IllegalStateException("Failed to get SecurityGuardManager");
        }

        dataStore = securityGuardManager.getDynamicDataStoreComp();
        if (null == dataStore) {
            throw new IllegalStateException("Failed to get DynamicDataStoreComp");
        }
        encryptComponent = securityGuardManager.getDynamicDataEncryptComp();
        if (null == encryptComponent) {
            throw new IllegalStateException("Failed to get DynamicDataEncrypt");
        }
        preferences = context.getSharedPreferences("TMP_SP_NAME", Context
                .MODE_PRIVATE);
    }

    String getValue(final String keyString) {
        final String vlue = dataStore.getString(keyString);
        // A null or empty value in the secure store falls through to the preferences fallback.
        return TextUtils.isEmpty(vlue) ? readFallbackValue(keyString) : vlue;
    }

    private String readFallbackValue(final String keyString) {
        try {
            final String tmpValue = preferences.getString(keyString, null);
            // A missing or empty fallback is returned unchanged, with no attempt to decrypt it.
            if (TextUtils.isEmpty(tmpValue)) {
                return tmpValue;
            }
            final String dde = encryptComponent.dynamicDecrypt(tmpValue);
            // An empty decryption result is not returned; the stored text is returned as it is.
            return TextUtils.isEmpty(dde) ? preferences.getString(keyString, null) : dde;
        } catch (Throwable e) {
            //catch exception
            LogUtils.logError(TAG, "Failed to getSecurityValueBack", e);
        }
        // This is reached only after a throw in the block above, and it returns the stored text
        // undecrypted.
        return preferences.getString(keyString, null);
    }

    /**
     * Removes the key from both places so that neither lookup path in getValue can still find it.
     */
    public void removeValue(String keyString) {
        dataStore.removeString(keyString);
        removeFallbackValue(keyString);
    }

    private void removeFallbackValue(String keyString) {
        preferences.edit().remove(keyString).apply();
    }
}
