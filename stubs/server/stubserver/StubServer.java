// Part of the stand-in server for the app's backend (stubs/server): the HTTP core. It stands where
// the API gateway and the business servers behind it stand (networks "Meeting", "Auth",
// "UemControl"): it checks the gateway signature (Gateway), the logged-in device's request
// signature (headers key/sign), and answers in the envelope AuthGateResponse reads:
// {"success", "errorCode", "errorMsg", "errorEnMsg", "errorLevel", "content"}. Each module of the
// app gets one class that registers its paths here (LoginApi for login and account, AppApi for upgrades).
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One API path: returns the envelope's content or throws ApiError. */
    public interface Handler {
        JsonObject handle(Call call) throws ApiError;
    }

    /** A business error: answered as {"success": false, "errorCode": code, "errorMsg": message}. */
    public static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as it arrived: headers under their usual spelling, the JSON body parsed. */
    public static final class Call {
        public final String method, path, query;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final JsonObject body;
        /** The signed-in device the request came from (checked key/sign headers), else null. */
        public volatile Store.Device device;

        Call(String method, String path, String query, JsonObject body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String header(String name) { return headers.get(name); }

        /** The body field as text, null when absent. */
        public String field(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The body field, or an error answer naming it when it is missing or empty. */
        public String require(String name) throws ApiError {
            String v = field(name);
            if (v == null || v.trim().isEmpty()) throw new ApiError(Errors.MISSING, "Missing field: " + name);
            return v.trim();
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> apis = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> pages = new ConcurrentHashMap<>();
    private final List<Call> requests = Collections.synchronizedList(new ArrayList<Call>());
    private final Store store = new Store();
    private final Gateway gateway = new Gateway();
    private final AppApi app = new AppApi(this);
    private final ProfileApi profile = new ProfileApi(this);
    private final ScheduleApi schedule = new ScheduleApi(this);
    private final LiveApi live = new LiveApi(this);
    private final AudienceApi audience = new AudienceApi(this);
    private final UploadApi upload = new UploadApi(this);
    private final MeetingApi meeting = new MeetingApi(this);
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private StubServer(HttpServer http) {
        this.http = http;
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        new LoginApi(this).register();
        app.register();
        profile.register();
        schedule.register();
        live.register();
        audience.register();
        upload.register();
        meeting.register();
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public static StubServer start(int port) {
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            StubServer server = new StubServer(HttpServer.create(new InetSocketAddress(loopback, port), 0));
            server.http.start();
            return server;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        meeting.stop();
    }

    /** The state behind every module: tenants, users, devices, the codes "sent" to phones and mailboxes. */
    public Store store() { return store; }
    public Gateway gateway() { return gateway; }
    /** The app module: the releases the upgrade check offers. */
    public AppApi app() { return app; }
    /** The settings module: the feedback received. */
    public ProfileApi profile() { return profile; }
    /** The meetings module: scheduled and instant meetings, looked up by code or uuid. */
    public ScheduleApi schedule() { return schedule; }
    /** The live module: the lives, looked up by uuid. */
    public LiveApi live() { return live; }
    /** The audience module: joins, leaves, gifts and shares per live, and the live message channel's relay. */
    public AudienceApi audience() { return audience; }
    /** The upload service: the apps it knows, the tokens it handed out, the files it stored. */
    public UploadApi upload() { return upload; }
    /** The meeting room's servers: meetings in progress, their members and the signalling channels. */
    public MeetingApi meeting() { return meeting; }
    /** The last verify code sent by SMS or e-mail to that number or address (stands in for the user's phone). */
    public String lastCode(String mobileOrEmail) { return store.lastCode(mobileOrEmail); }

    /** Every request received so far, refused ones included, oldest first. */
    public List<Call> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The latest request to that path, or null. */
    public Call lastRequest(String path) {
        List<Call> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) return all.get(i);
        }
        return null;
    }

    /** Registers an API path (POSTed through the gateway, answered in the envelope). */
    public void api(String path, Handler handler) { apis.put(path, handler); }
    /** Registers a plain page (a browser's GET, no gateway). */
    public void page(String path, HttpHandler handler) { pages.put(path, handler); }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] raw = readAll(ex.getRequestBody());
            // a page reads the body as it came (attribute "raw")
            ex.setAttribute("raw", raw);
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonObject body = new JsonObject();
            boolean malformed = false;
            try {
                if (!text.isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                malformed = true;
            }
            Call call = new Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) call.headers.put(canonical(h.getKey()), h.getValue().get(0));
            }
            requests.add(call);
            HttpHandler page = pages.get(path);
            if (page != null) {
                page.handle(ex);
                return;
            }
            Handler api = apis.get(path);
            int status = api == null ? 404 : "POST".equalsIgnoreCase(call.method) ? 400 : 405;
            String refusal = status == 404 ? "Invalid Url" : status == 405 ? "Invalid Method" : gateway.check(call);
            if (refusal != null) {
                // An API-gateway refusal: the status, X-Ca-Error-Message, and the message in a small body.
                ex.getResponseHeaders().set("X-Ca-Error-Message", refusal.replace('\n', '#'));
                send(ex, status, JSON_TYPE, json(obj("errorMessage", refusal)));
                return;
            }
            JsonObject answer;
            try {
                if (malformed) throw new ApiError(Errors.MISSING, "Malformed request body");
                checkDevice(call);
                JsonObject content = api.handle(call);
                content.addProperty("requestId", UUID.randomUUID().toString().toUpperCase());
                answer = obj("success", true, "errorCode", 0, "content", content);
            } catch (ApiError e) {
                answer = obj("success", false, "errorCode", e.code, "errorLevel", "error", "errorMsg", e.getMessage(), "errorEnMsg", e.getMessage());
            }
            send(ex, 200, JSON_TYPE, json(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "stub server error: " + e);
        } finally {
            ex.close();
        }
    }

    /**
     * A signed-in app sends key = SHA-256 hex of "tenantCode_account_umid" and sign = SHA256withRSA
     * (with the device's private key, whose public key the server certified at sign-in) over the
     * SHA-256 hex of the sorted "name=value&..." body. Signed-out requests carry YOUR_DEFAULT_KEY.
     */
    private void checkDevice(Call call) throws ApiError {
        String key = call.header("key");
        if (key == null || key.isEmpty() || "YOUR_DEFAULT_KEY".equals(key)) return;
        Store.Device device = store.deviceByKey(key);
        if (device == null) throw new ApiError(Errors.DEVICE_NOT_EXIST, "Device is not registered");
        StringBuilder data = new StringBuilder();
        for (String name : new TreeSet<>(call.body.keySet())) {
            if (!name.isEmpty()) data.append(data.length() == 0 ? "" : "&").append(name).append('=').append(call.field(name));
        }
        if (!Certs.verify(device.publicKey, Certs.sha256Hex(data.toString()), call.header("sign"))) {
            throw new ApiError(Errors.SIGN_NOT_VALID, "Request signature is not valid");
        }
        call.device = device;
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Builds a JsonObject from name/value pairs; null values are left out. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add(name, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(name, (Number) v);
            else if (v instanceof Boolean) o.addProperty(name, (Boolean) v);
            else if (v != null) o.addProperty(name, v.toString());
        }
        return o;
    }

    static String json(JsonElement e) { return new GsonBuilder().disableHtmlEscaping().create().toJson(e); }

    /** Decoded query parameters, sorted by name. */
    public static TreeMap<String, String> queryParams(String rawQuery) {
        TreeMap<String, String> params = new TreeMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return params;
    }

    /** "x-ca-key" → "X-Ca-Key": the spelling the app used (the JDK server changes the case). */
    static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        boolean start = true;
        for (char ch : name.toCharArray()) {
            sb.append(start ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
            start = ch == '-';
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Error codes of the envelope; the negative ones are those the app's AuthRequestInterceptor knows (it logs out on them). */
    public static final class Errors {
        public static final int DEVICE_NOT_EXIST = -1001, SIGN_NOT_VALID = -10001, MISSING = 1001, UNKNOWN_USER = 1002,
                WRONG_CODE = 1003, ALREADY_REGISTERED = 1004, WRONG_PASSWORD = 1005, UNKNOWN_TENANT = 1006,
                INVALID_SESSION = 1007, BAD_VALUE = 1008, UNKNOWN_DEVICE = 1009;
    }
}
