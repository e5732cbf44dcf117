/*
 * Two-level cache for one category: an android LruCache in memory backed by rows in the shared
 * table. Misses load from the database through create, and replacing or removing an entry in
 * memory is mirrored to the database through entryRemoved. Entries pushed out by the size limit
 * stay in the database and are reloaded on the next get.
 */
package com.obravex.storage.sqlcache;

import android.util.LruCache;

public class SqlLruCache<T> {

    private final String category;
    private final LruCache<String, T> memoryCache;
    private final CacheDatabaseHelper cacheHelper;
    private final int maxRows;
    private final Converter<T> converter;

    public SqlLruCache(CacheDatabaseHelper cacheHelper, String category, int memorySize,
                       int maxRows, Converter<T> converter) {
        this.category = category;
        this.cacheHelper = cacheHelper;
        this.maxRows = maxRows;
        this.converter = converter;

        // LruCache counts entries here because sizeOf is not overridden, so memorySize is a number
        // of values.
        memoryCache = new LruCache<String, T>(memorySize) {
            @Override
            protected T create(String key) {
                return loadFromDb(key);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
                handleEviction(evicted, key, oldValue, newValue);
            }

            protected void handleEviction(boolean evicted, String key, T oldValue, T newValue) {
                // evicted is false when put replaces a value or remove drops one. A null newValue
                // means removal, so the row is deleted; otherwise its content is updated.
                if (!evicted) {
                    if (newValue == null) {
                        deleteValue(key);
                    } else {
                        saveValue(key, newValue);
                    }
                }
            }

            protected T loadFromDb(String key) {
                return loadValue(key);
            }
        };
    }

    synchronized T loadValue(String key) {
        byte[] content = cacheHelper.queryContent(key, category);
        if (content == null) {
            return null;
        } else {
            T obj = converter.deserialize(content);
            return obj;
        }
    }

    synchronized void saveValue(String key, T newValue) {
        if (newValue != null) {
            byte[] content = converter.serialize(newValue);
            cacheHelper.updateContent(key, category, content);
        }
    }

    synchronized void deleteValue(String key) {
        cacheHelper.deleteEntry(key, category);
    }

    public synchronized void remove(String key) {
        // If the key was in memory, the removal already deleted the row through entryRemoved;
        // otherwise the row is deleted here directly.
        if (memoryCache.remove(key) == null) {
            deleteValue(key);
        }
    }

    public synchronized T get(String key) {

        // This will create the value if it does not exist
        return memoryCache.get(key);
    }

    public synchronized void put(String key, T value) {
        // Insert into the database only when the key had no value in memory yet
        if (memoryCache.put(key, value) == null) {
            byte[] content = converter.serialize(value);
            cacheHelper.insertLimited(key, category, content, maxRows);
        }
    }
}
