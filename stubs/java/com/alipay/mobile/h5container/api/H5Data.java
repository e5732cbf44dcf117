// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): string values kept with
// a session while it lives.
package com.alipay.mobile.h5container.api;

import java.util.concurrent.ConcurrentHashMap;

public class H5Data {
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
