/*
 * Answers Nebula's configuration queries with fixed values and a domain check. getConfig returns
 * preset strings for a small set of keys, two of which depend on the mIsUseUc flag, and null for
 * any other key; getConfigWithProcessCache forwards to it. isAliDomains accepts every URL in debug
 * mode and otherwise checks the host against a fixed domain list. The other domain queries always
 * return false.
 */
package com.alibaba.aliwork.h5container.provider;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;

/**
 * 配置H5内部使用(uc信任域名, uc配置信息)，返回对应的配置；
 */
public class H5ConfigProviderImpl implements H5ConfigProvider {

    private boolean mIsUseUc;
    private boolean mIsDebug;

    /**
     * JSON returned for h5_webViewConfig when mIsUseUc is set. It enables an external WebView,
     * with a usage rule for the system web view and an SDK version range of 11 to 28.
     */
    private static final String UC_WEBVIEW_CONFIG = "{\"h5_enableExternalWebView\":\"YES\"," +
            "\"h5_externalWebViewUsageRule\":{\"systemWeb\":\"SYSTEM_BUILD_IN\"}," +
            "\"h5_externalWebViewSdkVersion\":{\"min\":11,\"max\":28}}";

    public H5ConfigProviderImpl(boolean isDebug, boolean isUseUc) {
        mIsDebug = isDebug;
        mIsUseUc = isUseUc;
    }

    @Override
    public String getConfig(String key) {
        // With the flag off, this key and h5_forceUc give an empty string, unlike the null
        // returned for unknown keys.
        if ("h5_webViewConfig".equals(key)) {
            // 是否使用UC
            return mIsUseUc ? UC_WEBVIEW_CONFIG : "";
        }

        if ("h5_forceUc".equals(key)) {
            return mIsUseUc ? "{\"globalFlag\":true}" : "";
        }

        if ("h5_enablestablerpc".equals(key)) {
            return "no";
        }

        if ("h5_ucApolloConfig".equals(key)) {
            return "{\"useApollo\":\"YES\", \"downloadUrl\":\"https://gw.alicdn.com/bao/uploaded/LB1KgvQQpXXXXauXVXXXXXXXXXX.zip\"}";
        }

        if ("TSBS".equals(key)) {
            return "0";
        }

        return null;
    }

    @Override
    public JSONArray getConfigJSONArray(String s) {
        return null;
    }

    @Override
    public JSONObject getConfigJSONObject(String s) {
        return null;
    }

    @Override
    public String getConfigWithNotifyChange(String s, OnConfigChangeListener onConfigChangeListener) {
        return null;
    }

    @Override
    public String getConfigWithProcessCache(String s) {
        // No cache is kept; each call recomputes its value through getConfig.
        return getConfig(s);
    }

    @Override
    public boolean permitLocation(String s) {
        return false;
    }

    @Override
    public boolean isAliDomains(String url) {
        // In debug mode every URL passes, including null or hostless ones.
        if (mIsDebug) {
            return true;
        }

        try {
            // Uri.parse throws on a null url, and a URL without a host gives a null host, which
            // makes isDomainOf throw. The empty catch turns both cases into false.
            String host = Uri.parse(url).getHost();
            // ".yowhale.com" is a white domain.
            return isDomainOf(host, "alibaba.com") || isDomainOf(host, "taobao.com") || isDomainOf(host, "alipay.com")
                    || isDomainOf(host, "tmall.com") || isDomainOf(host, "yowhale.com") || isDomainOf(host, "alibaba-inc.com");
        } catch (Exception e) {
        }
        return false;
    }

    // 匹配域名本身或其子域名
    private static boolean isDomainOf(String host, String domain) {
        // Matches the domain itself or any subdomain, and the leading dot keeps look-alike hosts
        // out. For example, for example.com both a.example.com and example.com match, but
        // notexample.com does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public boolean isSeriousAliDomains(String s) {
        return false;
    }

    @Override
    public void clearProcessCache() {

    }

    @Override
    public boolean isPartnerDomains(String s) {
        return false;
    }

    @Override
    public boolean isAlipayDomains(String s) {
        return false;
    }

    @Override
    public boolean isRpcDomains(String s) {
        return false;
    }
}
