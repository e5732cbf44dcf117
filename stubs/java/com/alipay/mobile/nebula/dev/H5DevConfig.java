// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.dev): developer switches by name,
// kept in memory for the process.
package com.alipay.mobile.nebula.dev;

import java.util.concurrent.ConcurrentHashMap;

public class H5DevConfig {
    private static final ConcurrentHashMap<String, Boolean> CONFIG = new ConcurrentHashMap<>();

    public static void setBooleanConfig(String key, boolean value) {
        CONFIG.put(key, value);
    }

    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        Boolean value = CONFIG.get(key);
        return value == null ? defaultValue : value;
    }
}
