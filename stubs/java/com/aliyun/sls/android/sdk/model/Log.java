// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): one log record (key/value contents, in insertion order).
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    public final Map<String, String> content = new LinkedHashMap<>();

    public void PutContent(String key, String value) {
        content.put(key, value);
    }
}
