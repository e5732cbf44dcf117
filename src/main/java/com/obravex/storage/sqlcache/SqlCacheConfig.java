/*
 * Bundles the in-memory entry limit, the database row cap and the converter used to build each
 * SqlLruCache.
 */
package com.obravex.storage.sqlcache;

public class SqlCacheConfig<T> {

    public static class Builder<T> {
        /**
         * Defaults are 20 entries held in memory and 50 rows per category in the database.
         */
        private int memorySize = 20;
        private int maxRows = 50;
        private Converter<T> converter;
        private boolean encrypted = false;
        private String encryptKey;

        public SqlCacheConfig<T> build() {
            if (converter == null) {
                converter = new SerializingConverter<T>();
            }

            // Encryption wraps the chosen converter, so values are serialized first and then
            // encrypted.
            if (encrypted) {
                converter = new EncryptingConverter<T>(converter, encryptKey);
            }

            return new SqlCacheConfig<T>(memorySize, maxRows, converter);
        }
    }

    private final int memorySize;
    private final int maxRows;
    private final Converter<T> converter;

    SqlCacheConfig(int memorySize, int maxRows, Converter<T> converter) {
        this.memorySize = memorySize;
        this.maxRows = maxRows;
        this.converter = converter;

    }

    /**
     * Every cache built from one config shares its converter instance.
     */
    SqlLruCache<T> createCache(CacheDatabaseHelper cacheHelper, String category) {
        return new SqlLruCache<>(cacheHelper, category, memorySize, maxRows, converter);
    }
}
