// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): the container's switches
// by key, and which domains count as trusted.
package com.alipay.mobile.nebula.provider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface H5ConfigProvider {
    String getConfig(String key);

    JSONArray getConfigJSONArray(String key);

    JSONObject getConfigJSONObject(String key);

    String getConfigWithNotifyChange(String key, OnConfigChangeListener listener);

    String getConfigWithProcessCache(String key);

    boolean permitLocation(String url);

    boolean isAliDomains(String url);

    boolean isSeriousAliDomains(String url);

    void clearProcessCache();

    boolean isPartnerDomains(String url);

    boolean isAlipayDomains(String url);

    boolean isRpcDomains(String url);

    interface OnConfigChangeListener {
        void onChange(String value);
    }
}
