package com.obravex.storage;

/**
 * Key-value store for small settings. Puts return the storage so they can be chained; puts made
 * between beginTransaction and endTransaction are written together.
 */
public interface PrimaryStorage {

    PrimaryStorage beginTransaction();

    void endTransaction();

    PrimaryStorage putBoolean(String key, boolean value);

    PrimaryStorage putInt(String key, int value);

    PrimaryStorage putLong(String key, long value);

    PrimaryStorage putFloat(String key, float value);

    PrimaryStorage putString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    String getString(String key, String defaultValue);

    void remove(String key);

    void clearAll();
}
