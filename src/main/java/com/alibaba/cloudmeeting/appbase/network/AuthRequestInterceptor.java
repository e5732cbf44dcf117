/*
 * Rewrites each outgoing gateway request into a signed JSON POST. processRequest picks the
 * AuthDetail registered for the request's network and merges the original form or URL-encoded body
 * with device, user, app and locale parameters in a key-sorted map. It sends that map as the new
 * body, and addHeaders then adds gateway headers, a header signature and an optional data
 * signature built from the same map. The static authDetails map is filled by the constructors and
 * shared by all instances. needRetry reports first-attempt business errors and logs out on device
 * or signature failures.
 */
package com.alibaba.cloudmeeting.appbase.network;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.appbase.network.aliyun.SignUtil;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.MonitorLogger;
import com.obravex.network.RequestInterceptor;
import com.obravex.thanosapiservice.user.IUserService;
import com.ta.utdid2.device.UTUtdid;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证请求拦截器
 * 根据请求网络接口配置信息来添加不同的认证信息
 */

public class AuthRequestInterceptor implements RequestInterceptor {

    /** 设备不存在错误码 */
    private static final String AUTH_DEVICE_NOT_EXIST = "-1001";

    /** 设备不可用错误码 */
    private static final String AUTH_DEVICE_NOT_NORMAL = "-1003";

    /** 签名校验失败错误码 */
    private static final String AUTH_SIGN_NOT_VALID = "-10001";

    /** 网络认证key-认证信息对应关系Map */
    private static HashMap<String, AuthDetail> authDetails = new HashMap<>();

    /** 请求网络名 */
    private final String networkName;

    /** 构造函数 */
    public AuthRequestInterceptor(final String networkName, final AuthDetail detail) {
        this.networkName = networkName;
        // Registers the detail in the static map shared by every instance, so a later interceptor
        // built with the same network name replaces the earlier detail for all of them.
        authDetails.put(networkName, detail);
    }

    /**
     * 根据网络请求，获取对应的网络授权细节信息，并从新请求中移除网络名header
     * @param request
     * @param builder
     * @return
     */
    private AuthDetail parseNetworkDetail(Request request, Request.Builder builder) {
        // A request can name another registered network through the __Network header. The header
        // is removed from the rebuilt request.
        String headerNetworkName = request.header("__Network");
        builder.removeHeader("__Network");
        // With no header, this interceptor's own network is used; a name that was never registered
        // yields null.
        if (TextUtils.isEmpty(headerNetworkName)) {
            return authDetails.get(networkName);
        } else {
            return authDetails.get(headerNetworkName);
        }
    }

    @Override
    public Request processRequest(Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
        // 根据网络接口获取认证对象
        final AuthDetail detail = parseNetworkDetail(request, builder);

        // Keys are kept in natural String order, so the JSON body and the string passed to the
        // data signer list parameters in the same ascending order.
        SortedMap<String, String> sortedParamMap = new TreeMap<>();
        // 原请求中解析参数
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                sortedParamMap.put(body.name(i), body.value(i));
            }
        } else if (request.body() != null) {
            // Any other body is read as URL-encoded text; e.g. a=1&b=x%20y&c gives a=1, b="x y"
            // and c mapped to an empty string.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            String body = buffer.readUtf8();
            if (!TextUtils.isEmpty(body)) {
                String[] originParams = body.split("&");
                for (String pair : originParams) {
                    String[] kv = pair.split("=");
                    sortedParamMap.put(URLDecoder.decode(kv[0]), kv.length > 1 ? URLDecoder.decode(kv[1]) : "");
                }
            }
        }

        // 加入公参
        String deviceToken = UTUtdid.instance(Platform.getContext()).getValue();
        // The device identifier always overwrites a same-named request parameter.
        sortedParamMap.put("deviceToken", deviceToken);
        if (detail != null && detail.userInfoProvider != null) { // 基础用户信息
            HashMap<String, String> baseUserInfoMap
                    = detail.userInfoProvider.getBaseUserParam();
            if (baseUserInfoMap != null) {
                Set<Map.Entry<String, String>> entries = baseUserInfoMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // User parameters only fill gaps, so a value the caller already sent wins.
                    if (!sortedParamMap.containsKey(key)) {
                        sortedParamMap.put(key, value);
                    }
                }
            }
        }

        //appVersion,osType,osVersion,terminalType,language
        String osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        // appVersion, osType and osVersion are added only when absent, while terminalType and
        // language always overwrite. osVersion is the SDK level, e.g. 30, not the release name.
        String versionName = Platform.getVersionName();
        // app版本
        if (!sortedParamMap.containsKey("appVersion")) {
            sortedParamMap.put("appVersion", versionName);
        }

        // 操作系统类型
        if (!sortedParamMap.containsKey("osType")) {
            sortedParamMap.put("osType", "android");
        }

        if (!sortedParamMap.containsKey("osVersion")) {
            sortedParamMap.put("osVersion", osVersion);
        }

        sortedParamMap.put("terminalType", "mobile");
        // A zh_TW or zh_CN default locale both give zh, because only the language part is
        // compared.
        sortedParamMap.put("language", isZh() ? "zh" : "en");

        // The merged map replaces the original body, and builder.post turns every request into a
        // POST with a JSON body, whatever its original method.
        String jsonBody = new JSONObject(sortedParamMap).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonBody);
        builder.post(body);

        // The data-signature input comes from the same sorted map, as key=value pairs joined with
        // &.
        addHeaders(detail, builder, request, ascMapToString(sortedParamMap));

        return builder.build();
    }

    /**
     * 当前是中文？
     * @return
     */
    private boolean isZh() {
        String language = Locale.getDefault().getLanguage();
        return Locale.CHINESE.getLanguage().equals(language) ? true : false;
    }
    /**
     * 添加header，用于访问认证网关
     * @param detail
     * @param builder
     * @param originRequest
     * @param urlWithParam
     */
    private void addHeaders(AuthDetail detail, Request.Builder builder,
                            Request originRequest, String urlWithParam) {
        if (builder != null) {
            // android端认证时，header的key和value需要添加到该map然后放入builder（供签名使用）
            HashMap<String, String> headers = new HashMap<>();
            // These headers are both set on the request and passed to SignUtil.sign, so the
            // signature covers exactly this set. The timestamp is in epoch milliseconds and the
            // nonce is a new random UUID for each call.
            headers.put("X-Ca-Timestamp", String.valueOf(new Date().getTime())); //时间戳
            headers.put("X-Ca-Key", detail.xCAKey); //APPID
            headers.put("X-Ca-Nonce", UUID.randomUUID().toString()); //请求唯一性标识
            headers.put("Content-Type", "application/json; charset=utf-8");

            //设置环境
            if (Platform.isDev() || Platform.isPre()) {
                // Dev and pre-release builds target the TEST stage, and the stage header then
                // becomes part of the signed set.
                headers.put("X-Ca-Stage", "TEST");
            }

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }

            // 签名
            builder.header("X-Ca-Signature", SignUtil.sign(detail.xSingSeed, //密钥
                    "POST", //POST
                    originRequest.url().encodedPath(), //URL
                    headers,
                    null,
                    null,
                    null));

            //添加签名
            if (detail.dataSignatureImpl != null) {
                //添加key
                String privateKey = detail.dataSignatureImpl.getKey();
                // The key and sign headers are added only when the provider returns non-empty
                // values.
                if (!TextUtils.isEmpty(privateKey)) {
                    builder.header("key", privateKey);
                }
                //添加签名
                String sing = detail.dataSignatureImpl.getSignature(urlWithParam);
                if (!TextUtils.isEmpty(sing)) {
                    builder.header("sign", sing);
                }
            }

            IUserService service = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);

            // With no user service or no logged-in user, the key header is set to a fixed value,
            // replacing any key the signature provider added above.
            if(service == null || !service.isLogin()) {
                builder.header("key", "YOUR_DEFAULT_KEY");
            }
        }
    }

    @Override
    public boolean needRetry(String rawResponseBody, int retryCount, Response response) throws IOException {
        String errorCode;
        try{
            // optString yields an empty string when errorCode is missing, and reportRequestError
            // then skips the report.
            JSONObject result = new JSONObject(rawResponseBody);
            errorCode = result.optString("errorCode");
        } catch (JSONException e) { // 有可能遇到非 json 格式的情况，不再重试
            return false;
        }
        // Reporting comes before the code check, so codes that trigger logout are also reported on
        // the first attempt.
        reportRequestError(retryCount, rawResponseBody, errorCode, response);
        // Device missing, device unusable or invalid signature: a monitor event is logged and the
        // user is logged out. A failure while logging is swallowed, so logout still runs.
        if (AUTH_DEVICE_NOT_EXIST.equals(errorCode)
                || AUTH_DEVICE_NOT_NORMAL.equals(errorCode)
                || AUTH_SIGN_NOT_VALID.equals(errorCode)) {

            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", response.request().url().encodedPath());
                params.put("errorCode", errorCode);
                MonitorLogger.logEventWithParams("APIGateway", "NeedLogout", params);
            } catch (Exception e) {
            }

            //设备未注册、设备不可用或签名无效时，退出登录
            IUserService service = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
            if(service != null) {
                service.logout();
            }
            return false;
        }
        // Every path returns false, so this interceptor never asks for a retry.
        return false;
    }

    /** 首次请求返回业务错误码时上报 */
    private void reportRequestError(int retryCount, String rawResponseBody, String errorCode, Response response) {
        // Only first attempts (retryCount 0) with a non-empty code other than "0" are reported, so
        // retries do not repeat the report.
        if (retryCount != 0 || TextUtils.isEmpty(errorCode) || "0".equals(errorCode)) {
            return;
        }
        try{
            Map<String, String> kv = new HashMap<>();
            Request request = response.request();
            kv.put("url", request.url().toString());
            kv.put("rawResponse", rawResponseBody);
            kv.put("body", bodyToString(request));

            MonitorLogger.logFailWithParams("APIGateway", "RequestError", errorCode, "BizError", kv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 获取请求body
    private String bodyToString(final Request request) {
        // Writes the request body into a buffer and reformats it as JSON text; a null body gives
        // an empty string.
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            RequestBody requestBody = copy.body();
            if (requestBody == null) {
                return "";
            }
            requestBody.writeTo(buffer);
            return getJsonString(buffer.readUtf8());
        } catch (final IOException e) {
            // An IOException becomes a small JSON-style text carrying its message, so the report
            // still goes out.
            return "{\"err\": \"" + e.getMessage() + "\"}";
        }
    }
    // 获得json字符串
    static String getJsonString(String str) {
        try {
            // Objects and arrays are re-indented by 3 spaces. Text that fails to parse, or that
            // starts with neither bracket, is returned unchanged.
            if (str.startsWith("{")) {
                str = new JSONObject(str).toString(3);
            } else if(str.startsWith("[")) {
                str = new JSONArray(str).toString(3);
            }
        } catch (JSONException ignored) {
        } catch (OutOfMemoryError error) {
            // 有时候，打印body的时候，可能会内存不足，导致crash
            str = "Output omitted because of Object size.";
        }
        return str;
    }

    /**
     * 将升序排好的参数map信息转化成请求字符串
     * @param map
     * @return
     */
    private String ascMapToString(SortedMap<String, String> map) {
        // Joins entries in the map's ascending key order; e.g. {a=1, b=2} gives a=1&b=2.
        if (map == null) {
            return "";
        }

        String result = "";
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty key are skipped, and a null value is written as the text null.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            result += key + "=" + value + "&";
        }
        // The trailing & is cut. An empty map, or one whose keys are all empty, gives an empty
        // string.
        return result.length() < 1
                ? "" : result.substring(0, result.length() - 1);
    }

    /**
     * 参数升序排列,然后拼接成URL的参数形式
     */
    private String ascMapToURI2(Map<String, String> hashMap) {
        if (hashMap == null) {
            return "";
        }
        // Produces the same key=value&... form for an unsorted map, ordering its keys with
        // KVComparator first.
        List<String> list = new ArrayList(hashMap.keySet());
        Collections.sort(list, new KVComparator());
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            if (!TextUtils.isEmpty(key)) {
                result += key + "=" + hashMap.get(key) + "&";
            }
        }
        return result.length() < 1
                ? "" : result.substring(0, result.length() - 1);
    }
    //排序
    static class KVComparator implements Comparator<String> {
        /**
         * ASCII码比较 <-1 小于,0等于,>1大于.
         *
         * @param a the first object to be compared.
         * @param b the second object to be compared.
         * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or
         * greater than the second.
         */
        @Override
        public int compare(String a, String b) {
            int minLength;
            int aLength = a.length();
            int bLength = b.length();
            // Compares char codes up to the shorter length. If all of them match, the shorter
            // string sorts first, e.g. ab before abc, while b sorts after abc because b > a.
            if (aLength > bLength) {
                minLength = bLength;
            } else {
                minLength = aLength;
            }
            for (int i = 0; i < minLength; i++) {
                int aChar = a.charAt(i);
                int bChar = b.charAt(i);
                if (aChar > bChar) {
                    return 1;
                } else if (aChar < bChar) {
                    return -1;
                } else {
                    //两个字符相等时，继续比较下一个字符
                    continue;
                }
            }
            if (aLength == bLength) {
                return 0;
            } else {
                return aLength > bLength ? 1 : -1;
            }
        }
    }

}
