/*
 * String key-value interface with a preferences backend and a secure-SDK backend, chosen by
 * StorageHelper.
 */
package com.obravex.patternlock.storage;

/**
 * 定义存储接口
 */
public interface Storage {

    boolean putString(String key, String value);

    String getString(String key, String defValue);

    void remove(String key);

    void clearAll();
}
