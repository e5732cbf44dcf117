// Part of the stand-in server for the app's backend (stubs/server): the API gateway's check. The
// string to sign is the Aliyun gateway's (and the app's SignUtil's): METHOD, Accept, Content-MD5,
// Content-Type, Date (a line each), every X-Ca-* header but the signature as "Name:value" lines
// sorted by name, then the path with its sorted query. X-Ca-Signature = Base64(HMAC-SHA256(secret,
// that)). Known app keys: the app's own (SecurityGuard extra data "api_ak"/"api_sk", dev pairs),
// looked up as the SecurityGuard stand-in does, and those UEM hands out. Timestamp within 15 min, nonce new.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Gateway {
    private static final long WINDOW_MILLIS = 15 * 60 * 1000L;
    private static final String[] APP_KEY_PAIRS = {"api_ak", "api_sk", "dev_api_ak_auth", "dev_api_sk_auth",
            "dev_api_ak_meet", "dev_api_sk_meet"};

    private final Map<String, String> issuedKeys = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();

    /** Lets requests signed with this app key and secret pass. */
    public void addKey(String appKey, String appSecret) { issuedKeys.put(appKey, appSecret); }

    /** The secret of an app key, or null when the gateway does not know it. */
    public String secretOf(String appKey) {
        for (int i = 0; i < APP_KEY_PAIRS.length; i += 2) {
            if (extraData(APP_KEY_PAIRS[i]).equals(appKey)) return extraData(APP_KEY_PAIRS[i + 1]);
        }
        return issuedKeys.get(appKey);
    }

    /** Null when the request passes, else the refusal's message. */
    String check(StubServer.Call call) {
        String appKey = call.header("X-Ca-Key");
        String signature = call.header("X-Ca-Signature");
        if (appKey == null || appKey.isEmpty()) return "Empty AppKey";
        if (signature == null || signature.isEmpty()) return "Empty Signature";
        String secret = secretOf(appKey);
        if (secret == null) return "Invalid AppKey";
        String stringToSign = stringToSign(call);
        byte[] expected = sign(secret, stringToSign).getBytes(StandardCharsets.UTF_8);
        boolean same = MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8));
        if (!same) return "Invalid Signature, Server StringToSign:`" + stringToSign + "`";
        String timestamp = call.header("X-Ca-Timestamp");
        if (timestamp == null || !timestamp.matches("[0-9]{1,18}")
                || Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > WINDOW_MILLIS) return "Invalid Timestamp";
        String nonce = call.header("X-Ca-Nonce");
        if (nonce != null && !nonces.add(nonce)) return "Invalid Nonce";
        return null;
    }

    static String stringToSign(StubServer.Call call) {
        StringBuilder sb = new StringBuilder(call.method.toUpperCase()).append('\n');
        for (String name : new String[]{"Accept", "Content-MD5", "Content-Type", "Date"}) {
            sb.append(call.headers.containsKey(name) ? call.header(name) : "").append('\n');
        }
        TreeMap<String, String> caHeaders = new TreeMap<>();
        for (Map.Entry<String, String> h : call.headers.entrySet()) {
            String name = h.getKey();
            if (name.startsWith("X-Ca-") && !name.equals("X-Ca-Signature") && !name.equals("X-Ca-Signature-Headers")) {
                caHeaders.put(name, h.getValue());
            }
        }
        for (Map.Entry<String, String> h : caHeaders.entrySet()) {
            sb.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        sb.append(call.path);
        String separator = "?";
        for (Map.Entry<String, String> p : StubServer.queryParams(call.query).entrySet()) {
            sb.append(separator).append(p.getKey());
            if (!p.getValue().isEmpty()) sb.append('=').append(p.getValue());
            separator = "&";
        }
        return sb.toString();
    }

    static String sign(String secret, String stringToSign) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * The SecurityGuard stand-in's extra data, looked up the same way: the system property
     * "securityguard.extra.KEY" when set, else the first 32 hex digits of SHA-256("extra:KEY").
     */
    public static String extraData(String key) {
        String set = System.getProperty("securityguard.extra." + key);
        return set != null ? set : Certs.sha256Hex("extra:" + key).substring(0, 32);
    }
}
