// Part of the stand-in server for the app's backend (stubs/server): the file upload service of
// com.obravex.tools.upload. GET /rest/1.0/token?appKey&timestamp&signature hands a known app
// (signature = MD5 hex of appKey + timestamp + appSecret) a token for two hours; POST
// /rest/2.2/file?token=… stores the multipart body's files and lists them. Both answer
// {"code", "msg", "data"}: code 0 on success, 402 for a missing or expired token.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.obj;

public final class UploadApi {
    static final long TOKEN_LIFETIME = 2 * 60 * 60 * 1000L;
    static final int OK = 0, BAD_REQUEST = 400, BAD_SIGNATURE = 401, TOKEN_EXPIRED = 402;

    /** One stored file. */
    public static final class StoredFile {
        public final String id, name;
        public final byte[] content;

        StoredFile(String id, String name, byte[] content) {
            this.id = id;
            this.name = name;
            this.content = content;
        }
    }

    private final StubServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** token → the time it expires */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    UploadApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.page("/rest/1.0/token", ex -> answer(ex, token(ex)));
        server.page("/rest/2.2/file", ex -> answer(ex, file(ex)));
    }

    /** Registers an app that may upload, with its key and secret. */
    public void app(String appKey, String appSecret) {
        secrets.put(appKey, appSecret);
    }

    /** Ends every token handed out so far: the next upload with one is answered 402. */
    public void expireTokens() {
        tokens.clear();
    }

    /** The stored file with that id, or null. */
    public StoredFile file(String id) {
        return files.get(id);
    }

    private JsonObject token(HttpExchange ex) {
        Map<String, String> q = StubServer.queryParams(ex.getRequestURI().getRawQuery());
        String appKey = q.get("appKey"), timestamp = q.get("timestamp"), signature = q.get("signature");
        if (!"GET".equals(ex.getRequestMethod()) || timestamp == null || signature == null) {
            return obj("code", BAD_REQUEST, "msg", "appKey, timestamp and signature are needed");
        }
        String secret = appKey == null ? null : secrets.get(appKey);
        if (secret == null || !md5(appKey + timestamp + secret).equals(signature)) {
            return obj("code", BAD_SIGNATURE, "msg", "signature is not valid");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        tokens.put(token, now + TOKEN_LIFETIME);
        return obj("code", OK, "msg", "success", "data", obj("token", token, "createTime", now, "expireTime", now + TOKEN_LIFETIME));
    }

    private JsonObject file(HttpExchange ex) {
        String token = StubServer.queryParams(ex.getRequestURI().getRawQuery()).get("token");
        Long expires = token == null ? null : tokens.get(token);
        if (expires == null || expires < System.currentTimeMillis()) {
            return obj("code", TOKEN_EXPIRED, "msg", "token is expired");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.startsWith("multipart/") || !boundary.find()) {
            return obj("code", BAD_REQUEST, "msg", "a multipart POST is needed");
        }
        JsonArray stored = new JsonArray();
        for (StoredFile f : parts((byte[]) ex.getAttribute("raw"), boundary.group(1))) {
            files.put(f.id, f);
            stored.add(obj("id", f.id, "name", f.name, "size", f.content.length));
        }
        if (stored.size() == 0) {
            return obj("code", BAD_REQUEST, "msg", "no file in the request");
        }
        return obj("code", OK, "msg", "success", "data", stored);
    }

    /** The parts of a multipart body that carry a file name, as new stored files. */
    private static List<StoredFile> parts(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char and back, so file contents stay as they came
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<StoredFile> found = new ArrayList<>();
        String[] sections = text.split(Pattern.quote("--" + boundary));
        for (String section : sections) {
            int headEnd = section.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(section.substring(0, headEnd));
            if (!name.find()) continue;
            String content = section.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            found.add(new StoredFile(UUID.randomUUID().toString(), name.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return found;
    }

    private static void answer(HttpExchange ex, JsonObject body) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=utf-8", StubServer.json(body));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
