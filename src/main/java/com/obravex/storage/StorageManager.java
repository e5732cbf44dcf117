/*
 * Lazily builds one process-wide StorageManager that pairs a SQLite-backed category cache with a
 * SharedPreferences key-value store, both built from the same context. Callers reach the cache
 * through getCache and clearCache and the key-value store through getPrimaryStorage.
 */
package com.obravex.storage;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.obravex.storage.sharedpre.SharedPreManager;
import com.obravex.storage.sqlcache.SqlCacheManager;
import com.obravex.storage.sqlcache.SqlLruCache;

public class StorageManager {

    private static StorageManager instance;

    /**
     * The first caller's context fixes the instance and later contexts are ignored. The given
     * context is used when it is already an Application or has no application context; otherwise
     * its application context is used.
     */
    public static synchronized StorageManager getInstance(@NonNull Context context) {
        if (instance == null) {
            Context context_ = context.getApplicationContext();
            instance = new StorageManager(context_ == null || context instanceof Application ? context : context_);
        }
        return instance;
    }

    private final SqlCacheManager cacheManager;
    private final PrimaryStorage primaryStorage;

    StorageManager(Context context) {
        cacheManager = new SqlCacheManager(context);
        primaryStorage = new SharedPreManager(context);
    }

    public <T> SqlLruCache<T> getCache(String category) {
        return cacheManager.getCache(category);
    }

    public void clearCache() {
        cacheManager.clearCache();
    }

    public PrimaryStorage getPrimaryStorage() {
        return primaryStorage;
    }
}
