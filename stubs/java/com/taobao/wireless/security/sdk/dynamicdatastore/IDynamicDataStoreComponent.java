// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): persistent per-app key-value store.
package com.taobao.wireless.security.sdk.dynamicdatastore;

public interface IDynamicDataStoreComponent {
    /** Put methods return 1 when stored, 0 otherwise. */
    int putString(String key, String value);

    String getString(String key);

    void removeString(String key);

    int putBoolean(String key, boolean value);

    boolean getBoolean(String key);

    void removeBoolean(String key);

    int putLong(String key, long value);

    long getLong(String key);

    /** "Ex" entries live apart from the plain ones; the flag is accepted and not used. */
    boolean putStringDDpEx(String key, String value, int flag);

    String getStringDDpEx(String key, int flag);

    void removeStringDDpEx(String key, int flag);
}
