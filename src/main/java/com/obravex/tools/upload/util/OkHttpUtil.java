/*
 * Builds a query string from a map and appends it to a URL, using '&' instead of '?' when the URL
 * already contains a '?'.
 */
package com.obravex.tools.upload.util;

import android.text.TextUtils;

import com.obravex.common.log.LiteLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 拼接URL附加参数，不处理原URL后面可能存在的query参数
 */
public class OkHttpUtil {

    /**
     * 拼接URL，不处理原URL后面可能存在的query参数，这种一律认为是只有原始路径
     */
    public static String appendParams(String url, Map<String, String> params) {
        String base = url;
        if (!base.contains("?")) {
            base = base + '?';
        } else {
            base = base + '&';
        }
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String k = entry.getKey();
                // Pairs with an empty key or value are skipped, and names and values are UTF-8
                // URL-encoded, so a space becomes '+', e.g. {appKey: "a b"} on /token yields
                // /token?appKey=a+b.
                if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(entry.getValue())) {
                    String encodedName = URLEncoder.encode(k, "UTF-8");
                    String encodedValue = URLEncoder.encode(params.get(k), "UTF-8");
                    if (sb.length() > 0) {
                        sb.append('&');
                    }

                    sb.append(encodedName);
                    if (encodedValue != null) {
                        sb.append('=').append(encodedValue);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            LiteLogger.errorWithThrowable("OkHttpUtil",e.getMessage(),e);
        }

        // When every pair is skipped, the result still ends with the separator that was added
        // above.
        base = base + sb.toString();
        return base;
    }


}
