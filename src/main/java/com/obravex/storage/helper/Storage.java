/*
 * Minimal string key-value contract with single-key removal and a full wipe.
 */
package com.obravex.storage.helper;

public interface Storage {

    boolean putString(String key, String value);

    String getString(String key, String defaultValue);

    void remove(String key);

    void clearAll();
}
