/*
 * Storage backed by the security SDK's dynamic data store. Each key is prefixed with the namespace
 * and an underscore so that users of the shared store do not clash. For example, namespace
 * "patternlock" and key "storage_key_error_num" become "patternlock_storage_key_error_num". The
 * constructor throws IllegalStateException if the SDK manager or store is unavailable.
 */
package com.obravex.patternlock.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

/**
 * 使用安全组件实现的存储
 */
class SecureStorage implements Storage {

    private final IDynamicDataStoreComponent dataStore;
    private final String namespace;

    /**
     * @param namespace 用来保证key之间的相对唯一性，所以传入一个确定唯一性的字符串做命名空间名称
     */
    SecureStorage(final Context context, final String namespace) {
        final SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
        if (null == securityGuardManager) {
            throw new IllegalStateException("Failed to get SecurityGuardManager");
        }
        dataStore = securityGuardManager.getDynamicDataStoreComp();
        if (null == dataStore) {
            throw new IllegalStateException("Failed to get DynamicDataStoreComp");
        }
        this.namespace = namespace;
    }

    @Override
    public boolean putString(String key, String value) {
        // Returns the store's own success flag. The same trailing 0 is passed to the put, get and
        // remove calls.
        return dataStore.putStringDDpEx(prefixKey(key), value, 0);
    }

    @NonNull
    private String prefixKey(final String key) {
        return this.namespace + "_" + key;
    }

    @Override
    public String getString(String key, String defValue) {
        final String result = dataStore.getStringDDpEx(prefixKey(key), 0);
        // An empty stored value is treated as absent and replaced by defValue, so an empty string
        // cannot be read back.
        return TextUtils.isEmpty(result) ? defValue : result;
    }

    @Override
    public void remove(String key) {
        dataStore.removeStringDDpEx(prefixKey(key), 0);
    }

    @Override
    public void clearAll() {
        //TODO: sg4 暂时没有找到清楚所有key的方法

    }
}
