/*
 * Hands out one SqlLruCache per category name. All of them share one CacheDatabaseHelper and are
 * built from a per-category config or from the default one.
 */
package com.obravex.storage.sqlcache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates and holds one SqlLruCache per category.
 */
public class SqlCacheManager {

    private final CacheDatabaseHelper cacheHelper;
    private final Map<String, SqlLruCache> caches;
    private final Map<String, SqlCacheConfig> configs;
    private final SqlCacheConfig defaultConfig;

    public SqlCacheManager(Context context) {
        cacheHelper = new CacheDatabaseHelper(context);
        caches = new ConcurrentHashMap<String, SqlLruCache>();
        configs = new ConcurrentHashMap<String, SqlCacheConfig>();
        defaultConfig = new SqlCacheConfig.Builder().build();

    }

    /**
     * Synchronized so that two threads asking for a new category at the same time get the same
     * cache rather than two.
     */
    public synchronized SqlLruCache getCache(String category) {
        SqlLruCache cache = caches.get(category);
        if (cache == null) {
            cache = createCache(category);
            caches.put(category, cache);
        }
        return cache;
    }

    public void clearCache() {
        // Drops the cache objects and every stored row. Caches already handed out keep their
        // in-memory entries, while later getCache calls build fresh ones.
        caches.clear();
        cacheHelper.clearTable();
    }

    @SuppressWarnings("unchecked")
    protected SqlLruCache createCache(String category) {
        SqlCacheConfig config = configs.get(category);
        if (config == null) {
            config = defaultConfig;
        }
        return config.createCache(cacheHelper, category);
    }

}
