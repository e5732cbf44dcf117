/*
 * Storage backed by a private SharedPreferences file named after the module with a "_pref" suffix.
 * Writes use apply, so they are visible to reads at once and reach disk asynchronously.
 */
package com.obravex.patternlock.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用SharedPreferences实现的存储器
 */
class PreferencesStorage implements Storage {

    SharedPreferences preferences;

    PreferencesStorage(Context context, String name) {
        this.preferences = context.getSharedPreferences(name + "_pref", Context.MODE_PRIVATE);
    }

    @Override
    public boolean putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
        // The result is always true, because apply reports no outcome.
        return true;
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
