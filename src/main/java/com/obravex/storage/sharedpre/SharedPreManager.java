/*
 * Implements PrimaryStorage over a private SharedPreferences file named "Storage". Each put either
 * applies at once or, between beginTransaction and endTransaction, is gathered in one shared
 * editor and applied together. Reads, remove and clearAll always go straight to the preferences,
 * so they do not join an open transaction.
 */
package com.obravex.storage.sharedpre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.obravex.storage.PrimaryStorage;

public class SharedPreManager implements PrimaryStorage {

    /**
     * Static, so every instance shares it, and each constructor call reassigns it.
     */
    private static SharedPreferences preferences;
    /**
     * Non-null only between beginTransaction and endTransaction; every put checks it to choose
     * between batching and applying immediately.
     */
    private SharedPreferences.Editor editor = null;


    public SharedPreManager(Context context) {
        preferences = context.getSharedPreferences("Storage", Context.MODE_PRIVATE);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public PrimaryStorage beginTransaction() {
        // Starts a batch. Returning this lets calls chain: beginTransaction().putInt("a",
        // 1).putString("b", "x") followed by endTransaction() writes both values in one apply.
        editor = preferences.edit();
        return this;
    }

    @Override
    public void endTransaction() {
        // Must follow beginTransaction, since editor is null otherwise. apply writes to disk
        // asynchronously, and resetting editor afterwards sends later puts back to immediate mode.
        editor.apply();
        editor = null;
    }

    @Override
    public PrimaryStorage putBoolean(String key, boolean value) {
        // Outside a transaction each put builds its own editor and applies it, so a single value
        // is persisted without begin or end calls.
        if (editor == null) {
            preferences.edit().putBoolean(key, value).apply();
        } else {
            editor.putBoolean(key, value);
        }
        return this;
    }

    @Override
    public PrimaryStorage putInt(String key, int value) {
        if (editor == null) {
            preferences.edit().putInt(key, value).apply();
        } else {
            editor.putInt(key, value);
        }
        return this;
    }

    @Override
    public PrimaryStorage putLong(String key, long value) {
        if (editor == null) {
            preferences.edit().putLong(key, value).apply();
        } else {
            editor.putLong(key, value);
        }
        return this;
    }

    @Override
    public PrimaryStorage putFloat(String key, float value) {
        if (editor == null) {
            preferences.edit().putFloat(key, value).apply();
        } else {
            editor.putFloat(key, value);
        }
        return this;
    }

    @Override
    public PrimaryStorage putString(String key, String value) {
        if (editor == null) {
            preferences.edit().putString(key, value).apply();
        } else {
            editor.putString(key, value);
        }
        return this;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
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
