/*
 * Decides whether an H5 page URL may call a named JSAPI, using one process-wide instance filled
 * from a JSON config. configPrivilegeChecker reads the bundled asset, getConfigFileContent turns
 * it into text, and configApiLevel fills the API-name tiers and URL rule lists; checksPermission
 * then consults those lists on each call. Low-level names pass for any URL. Normal-level names
 * pass for intranet addresses or URLs matching the normal rules. High-level names pass only for
 * URLs matching the high rules. Before any configuration every list is empty, so checksPermission
 * returns false for every call.
 */
package com.alibaba.aliwork.h5container.h5check;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.obravex.h5container.utils.ObravexNetUtils;
import com.alibaba.obravex.h5container.utils.H5EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现H5的权限验证
 */
public class H5PermissionChecker {
    private static final String TAG = "H5PermissionChecker";
    /**
     * Eager singleton: getInstance always returns this one object, so every caller reads and
     * writes the same lists.
     */
    private static final H5PermissionChecker mChecker = new H5PermissionChecker();
    /**
     * 本地白名单
     */
    private ArrayList<String> mLocalWhiteList = new ArrayList<String>();

    // 低级JSAPI（无域名限制）
    private ArrayList<String> mLowLevelJsApiNames = new ArrayList<String>();
    // 普通JSAPI（局域网或者允许的直接访问外部域名，供端的H5来使用）
    private ArrayList<String> mNormalLevelJsApiNames = new ArrayList<String>();
    // 高级JSAPI(允许外部域名访问，供第三方使用）
    private ArrayList<String> mHighLevelJsApiNames = new ArrayList<String>();
    // 允许指定域名直接访问普通JSAPI
    private ArrayList<UrlPatternRule> mNormalLevelUrlWhiteList = new ArrayList<UrlPatternRule>();
    // 允许指定域名访问高级JSAPI
    private ArrayList<UrlPatternRule> mHighLevelUrlWhiteList = new ArrayList<UrlPatternRule>();

    private H5PermissionChecker() {
    }

    public static H5PermissionChecker getInstance() {
        return mChecker;
    }

    /**
     * Parses the JSON text into ApiLevel and replaces the checker's lists. A parse failure or a
     * null result leaves every list untouched. The three API-name lists are replaced only when the
     * config supplies a non-empty list, so leaving out a tier keeps its previous names. Both URL
     * rule lists are always cleared and refilled, so leaving one out empties it. For example, a
     * config with only lowLevel ["toast"] replaces the low tier, keeps the normal and high names,
     * and removes all URL rules.
     */
    public void configApiLevel(String content) {
        ApiLevel config = null;
        try {
            config = JSON.parseObject(content, ApiLevel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config == null) {
            return;
        }
        if (config.lowLevel != null && !config.lowLevel.isEmpty()) {
            mLowLevelJsApiNames.clear();
            mLowLevelJsApiNames.addAll(config.lowLevel);
        }

        if (config.normalLevel != null && !config.normalLevel.isEmpty()) {
            mNormalLevelJsApiNames.clear();
            mNormalLevelJsApiNames.addAll(config.normalLevel);
        }

        if (config.highLevel != null && !config.highLevel.isEmpty()) {
            mHighLevelJsApiNames.clear();
            mHighLevelJsApiNames.addAll(config.highLevel);
        }

        mNormalLevelUrlWhiteList.clear();
        if (config.normalLevelURLPatternWhiteList != null && !config.normalLevelURLPatternWhiteList.isEmpty()) {
            mNormalLevelUrlWhiteList.addAll(config.normalLevelURLPatternWhiteList);
        }

        mHighLevelUrlWhiteList.clear();
        if (config.highLevelURLPatternWhiteList != null && !config.highLevelURLPatternWhiteList.isEmpty()) {
            mHighLevelUrlWhiteList.addAll(config.highLevelURLPatternWhiteList);
        }
    }

    public boolean checkConfiged() {
        return mLowLevelJsApiNames.isEmpty();
    }

    /**
     * 检查当前URL是否有权限调用JSAPI
     * @param url 当前H5页面的URL
     * @param jsApiName 调用的JSAPI名称
     * @return true 表示有权限 false 表示没有权限
     */
    public boolean checksPermission(final String url, final String jsApiName) {
        // Low-level names and local whitelist entries are granted before the URL is examined, so
        // they pass even for an empty or null url.
        if (mLowLevelJsApiNames.contains(jsApiName) || mLocalWhiteList.contains(jsApiName)) {
            return true;
        }

        // Every other tier needs a URL, so an empty or null one is denied here.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri == null) {
            return false;
        }

        // A name may sit in both the normal and high lists. Failing the normal checks falls
        // through to the high rules rather than denying at once.
        if (mNormalLevelJsApiNames.contains(jsApiName)) {
            if (ObravexNetUtils.isValidateIntranetAddr(uri)) {
                return true;
            }
            // Rules are regexes applied with String.matches, which must cover the whole host and
            // the whole path. A URL with no host or no path gives null here, so matches throws;
            // the catch ends the loop and the URL counts as not matched.
            String host = uri.getHost();
            String path = uri.getPath();
            try {
                for (UrlPatternRule r : mNormalLevelUrlWhiteList) {
                    if (host.matches(r.host) && path.matches(r.path)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mHighLevelJsApiNames.contains(jsApiName)) {
            String host = uri.getHost();
            String path = uri.getPath();
            try {
                for (UrlPatternRule r : mHighLevelUrlWhiteList) {
                    if (host.matches(r.host) && path.matches(r.path)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In debug mode a denial also posts an exception to the main looper. It is thrown there
        // after this method has already returned false, so the caller still gets the result while
        // the denial surfaces as an uncaught exception on the main thread.
        if (H5EnvUtils.isH5InDebugMode()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new JsAPINoPermissionException(jsApiName, url);
                }
            });
        }
        return false;
    }

    /**
     * Loads the bundled asset and applies it to the singleton. Only an IOException, such as a
     * missing asset, is logged here; malformed JSON is swallowed inside configApiLevel and leaves
     * the lists as they were.
     */
    public void configPrivilegeChecker(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("h5_permission_config.json");
            H5PermissionChecker.getInstance().configApiLevel(getConfigFileContent(inputStream));
        } catch (IOException e) {
            H5Log.e(TAG, "configPrivilegeChecker error: " + JSON.toJSONString(e));
        }
    }

    /**
     * Reads the stream to its end, appending a newline after every line including the last, so a
     * file with lines a and b comes back as "a\nb\n". Closing the reader in finally also closes
     * the passed stream, even when a read fails. The bytes are decoded with the platform default
     * charset.
     */
    private String getConfigFileContent(InputStream is) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line).append("\n");
                    continue;
                } else {
                    return sb.toString();
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Target type for fastjson: the field names are the JSON keys the config must use, and any key
     * left out stays null.
     */
    private static final class ApiLevel implements Serializable {
        public List<String> lowLevel;
        public List<String> normalLevel;
        public List<String> highLevel;
        public List<UrlPatternRule> normalLevelURLPatternWhiteList;
        public List<UrlPatternRule> highLevelURLPatternWhiteList;
    }

    /**
     * host and path are regular expressions, each compared against the whole URL host or path. For
     * example, host ".*" with path "/app/.*" admits any host whose path starts with /app/.
     */
    private static final class UrlPatternRule implements Serializable {
        public String host;
        public String path;
    }

    /**
     * Unchecked, so it can be thrown from inside a Runnable. The message carries both the API name
     * and the URL.
     */
    private static final class JsAPINoPermissionException extends RuntimeException {
        public JsAPINoPermissionException(String apiName, String url) {
            super("NoPermission for JsAPI " + apiName + " for url:" + url);
        }
    }

}
