/*
 * sign keys HMAC-SHA256 with the UTF-8 bytes of the secret and runs it over the text that
 * buildStringToSign produces. It returns the result as single-line Base64. buildStringToSign asks
 * isHeaderToSign which headers to include. The class keeps no state, so calls are independent, and
 * any failure while signing comes out as an IllegalStateException that wraps the cause.
 */
package com.alibaba.cloudmeeting.appbase.network.aliyun;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * API-gateway request signature: HMAC-SHA256 over the method, the optional HTTP headers, the
 * X-Ca-* headers (all but the signature itself, sorted by name, or only those with one of the
 * given prefixes) and the path with its sorted query and form parameters, in Base64.
 */
public class SignUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String sign(String secret, String method, String path, Map<String, String> headers,
                              Map<String, String> querys, Map<String, String> bodys, List<String> signHeaderPrefixList) {
        try {
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            // A null secret or method throws inside the try, so it is wrapped by the catch below
            // like any algorithm error.
            hmacSha256.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
            byte[] result = hmacSha256.doFinal(buildStringToSign(method, path, headers, querys, bodys, signHeaderPrefixList).getBytes(UTF8));
            // NO_WRAP keeps the signature on a single line with no line breaks.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to sign the request", e);
        }
    }

    static String buildStringToSign(String method, String path, Map<String, String> headers,
                                    Map<String, String> querys, Map<String, String> bodys, List<String> signHeaderPrefixList) {
        // Example: GET with only the accept header set to application/json, one header X-Ca-Key=k,
        // path /p and query {b=2, a=""} gives "GET\napplication/json\n\n\n\nX-Ca-Key:k\n/p?a&b=2".
        StringBuilder sb = new StringBuilder(method.toUpperCase()).append('\n');
        String[] httpHeaders = {HttpHeader.HTTP_HEADER_ACCEPT, HttpHeader.HTTP_HEADER_CONTENT_MD5,
                HttpHeader.HTTP_HEADER_CONTENT_TYPE, HttpHeader.HTTP_HEADER_DATE};
        for (String name : httpHeaders) {
            // Each of the four headers always takes one line, empty when absent, so their
            // positions stay fixed.
            String value = headers == null ? null : headers.get(name);
            sb.append(value == null ? "" : value).append('\n');
        }
        // TreeMap orders the signed headers by name in natural String order, which is
        // case-sensitive.
        TreeMap<String, String> signHeaders = new TreeMap<>();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (isHeaderToSign(header.getKey(), signHeaderPrefixList)) {
                    signHeaders.put(header.getKey(), header.getValue());
                }
            }
        }
        for (Map.Entry<String, String> header : signHeaders.entrySet()) {
            sb.append(header.getKey()).append(':').append(header.getValue() == null ? "" : header.getValue()).append('\n');
        }
        sb.append(path);
        // Query and form parameters merge into one sorted map; when both have the same name, the
        // body value replaces the query value.
        TreeMap<String, String> params = new TreeMap<>();
        if (querys != null) {
            params.putAll(querys);
        }
        if (bodys != null) {
            params.putAll(bodys);
        }
        String separator = "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(separator).append(param.getKey());
            // A null or empty value is signed as the bare name with no equals sign.
            if (param.getValue() != null && param.getValue().length() > 0) {
                sb.append('=').append(param.getValue());
            }
            separator = "&";
        }
        return sb.toString();
    }

    private static boolean isHeaderToSign(String name, List<String> signHeaderPrefixList) {
        if (name == null || SystemHeader.X_CA_SIGNATURE.equals(name) || SystemHeader.X_CA_SIGNATURE_HEADERS.equals(name)) {
            return false;
        }
        // With no prefix list, only names starting with X-Ca- count. A non-empty list replaces
        // that default rather than adding to it, so an X-Ca- header is then signed only if one of
        // the listed prefixes matches it.
        if (signHeaderPrefixList == null || signHeaderPrefixList.isEmpty()) {
            return name.startsWith("X-Ca-");
        }
        for (String prefix : signHeaderPrefixList) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
