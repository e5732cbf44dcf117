// Part of the stand-in server for the app's backend (stubs/server): the audience side of a live,
// the paths of the app's IAudienceApi, GiftRepository and ShareRepository
// (com.alibaba.cloudmeeting.live): a viewer joins a live (its password checked) and leaves it, the
// live's gifts and sending one, and shares. Lives come from LiveApi. The play address of an
// ongoing live answers with an HLS playlist. Also the live message channel's relay (/powermsg/*,
// plain POSTs without the gateway, as the PowerMsg stand-in sends them): each app instance is a
// client that subscribes to topics, publishes to them and pulls what others published; joins,
// gifts and shares are published to the live's topic by the server itself.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import stubserver.LiveApi.Live;
import stubserver.Store.User;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;
import stubserver.StubServer.Errors;

import static stubserver.StubServer.obj;

public final class AudienceApi {
    public static final int WRONG_LIVE_PASSWORD = 2101, UNKNOWN_GIFT = 2102;
    /** Message types of the live topic (the app's MessageConstant). */
    public static final int TEXT = 101, SHARE = 10001, GIFT = 10003, JOIN = 10004;
    /** The business code the app subscribes live topics with. */
    public static final int LIVE_BIZ = 21;

    /** One gift of the catalogue. */
    public static final class Gift {
        public final String id, text;
        public final float price;

        Gift(String id, String text, float price) {
            this.id = id;
            this.text = text;
            this.price = price;
        }
    }

    /** What happened in a live: who is watching, who left, gifts and shares. */
    public static final class Audience {
        public final Set<String> watching = ConcurrentHashMap.newKeySet();
        public final List<String> joined = new ArrayList<>(), left = new ArrayList<>();
        public final List<String[]> gifts = new ArrayList<>(), shares = new ArrayList<>();
    }

    /** One app instance on the message channel. */
    static final class Client {
        final Set<String> topics = ConcurrentHashMap.newKeySet();
        final ConcurrentLinkedQueue<JsonObject> inbox = new ConcurrentLinkedQueue<>();
        volatile String identity, userId, nick;
    }

    /** One topic: its subscribers, everyone who ever subscribed, and its counts. */
    static final class Topic {
        final Set<String> subscribers = ConcurrentHashMap.newKeySet();
        final Set<String> visitors = ConcurrentHashMap.newKeySet();
        volatile int bizCode = LIVE_BIZ, msgNum;
        volatile long digNum;
    }

    private final StubServer server;
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, Audience> audiences = new ConcurrentHashMap<>();
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, Topic> topics = new ConcurrentHashMap<>();

    AudienceApi(StubServer server) {
        this.server = server;
        for (Gift g : new Gift[]{new Gift("1", "Flower", 1), new Gift("2", "Applause", 2), new Gift("3", "Rocket", 10)}) {
            gifts.put(g.id, g);
        }
    }

    void register() {
        server.api("/live/audienceJoin", this::audienceJoin);
        server.api("/live/audienceLeave", this::audienceLeave);
        server.api("/live/getGiftList", this::getGiftList);
        server.api("/live/sendGift", this::sendGift);
        server.api("/live/shareLive", this::shareLive);
        server.page("/powermsg/subscribe", ex -> relay(ex, this::subscribe));
        server.page("/powermsg/unsubscribe", ex -> relay(ex, this::unsubscribe));
        server.page("/powermsg/publish", ex -> relay(ex, this::publish));
        server.page("/powermsg/pull", ex -> relay(ex, this::pull));
        server.page("/powermsg/request", ex -> relay(ex, this::request));
    }

    /** The audience record of the live (created at the first join). */
    public Audience audience(String liveUuid) {
        return audiences.computeIfAbsent(liveUuid, k -> new Audience());
    }

    /** Number of clients subscribed to the topic now. */
    public int subscribers(String topic) {
        Topic t = topics.get(topic);
        return t == null ? 0 : t.subscribers.size();
    }

    private User me(Call c) throws ApiError {
        if (c.device == null || c.device.user == null) throw new ApiError(Errors.INVALID_SESSION, "Please log in");
        return c.device.user;
    }

    private Live find(Call c) throws ApiError {
        Live live = server.live().live(c.require("liveUUID"));
        if (live == null) throw new ApiError(LiveApi.LIVE_NOT_EXIST, "The live does not exist");
        return live;
    }

    private JsonObject audienceJoin(Call c) throws ApiError {
        User user = me(c);
        Live live = find(c);
        if (live.passwordFlag == 1 && !live.password.equals(c.field("password"))) {
            throw new ApiError(WRONG_LIVE_PASSWORD, "Wrong password");
        }
        Audience audience = audience(live.uuid);
        synchronized (audience) {
            audience.joined.add(user.account);
        }
        audience.watching.add(user.account);
        server.live().watched(live, user.account);
        String playPath = "/" + server.live().playUrl(live).substring(server.baseUrl().length());
        server.page(playPath, ex -> playlist(ex, live));
        publish(live.topic, JOIN, user, obj("event", "join", "content", user.nickName));
        return obj("liveInfo", obj("playUrl", live.status == LiveApi.ONGOING ? server.live().playUrl(live) : null,
                "audienceId", user.account, "topic", live.topic));
    }

    private JsonObject audienceLeave(Call c) throws ApiError {
        User user = me(c);
        Live live = find(c);
        Audience audience = audience(live.uuid);
        boolean was = audience.watching.remove(user.account);
        if (was) {
            synchronized (audience) {
                audience.left.add(user.account);
            }
            publish(live.topic, JOIN, user, obj("event", "leave", "content", user.nickName));
        }
        return obj("result", was);
    }

    private JsonObject getGiftList(Call c) throws ApiError {
        me(c);
        find(c);
        JsonArray result = new JsonArray();
        for (Gift g : gifts.values()) {
            result.add(obj("giftId", g.id, "text", g.text, "price", g.price, "url", server.baseUrl() + "live/gift/" + g.id + ".png"));
        }
        return obj("result", result);
    }

    private JsonObject sendGift(Call c) throws ApiError {
        User user = me(c);
        Live live = find(c);
        Gift gift = gifts.get(c.require("giftId"));
        if (gift == null) throw new ApiError(UNKNOWN_GIFT, "No such gift");
        Audience audience = audience(live.uuid);
        synchronized (audience) {
            audience.gifts.add(new String[]{user.account, gift.id});
        }
        publish(live.topic, GIFT, user, obj("giftId", gift.id, "text", gift.text, "userId", user.account));
        return obj("result", true);
    }

    private JsonObject shareLive(Call c) throws ApiError {
        User user = me(c);
        Live live = find(c);
        String type = c.require("shareType");
        Audience audience = audience(live.uuid);
        synchronized (audience) {
            audience.shares.add(new String[]{user.account, type});
        }
        publish(live.topic, SHARE, user, obj("event", "share", "packageName", type));
        return obj("result", true);
    }

    /** The HLS playlist of an ongoing live; nothing once it is over or before it starts. */
    private void playlist(HttpExchange ex, Live live) throws IOException {
        if (live.status != LiveApi.ONGOING) {
            StubServer.send(ex, 404, "text/plain; charset=utf-8", "The live is not on");
            return;
        }
        long seq = (System.currentTimeMillis() - live.startTime) / 2000;
        StubServer.send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-MEDIA-SEQUENCE:" + seq + "\n#EXTINF:2.0,\nsegment" + seq + ".ts\n");
    }

    /** Publishes a message of the server (from the user it is about) to every subscriber of the topic. */
    private void publish(String topic, int type, User from, JsonObject data) {
        Topic t = topic(topic);
        JsonObject message = obj("bizCode", t.bizCode, "topic", topic, "type", type, "from", from.nickName,
                "userId", from.account, "timestamp", System.currentTimeMillis(),
                "data", Base64.getEncoder().encodeToString(StubServer.json(data).getBytes(StandardCharsets.UTF_8)));
        deliver(t, null, message);
    }

    private Topic topic(String name) {
        return topics.computeIfAbsent(name, k -> new Topic());
    }

    private void deliver(Topic t, String publisher, JsonObject message) {
        synchronized (t) {
            t.msgNum++;
            JsonObject value = message.getAsJsonObject("value");
            if (value != null && value.has("dig")) t.digNum += value.get("dig").getAsLong();
        }
        for (String id : t.subscribers) {
            Client client = clients.get(id);
            if (client != null && !id.equals(publisher)) client.inbox.add(message);
        }
    }

    interface RelayAction {
        JsonObject run(Client client, Map<String, String> params);
    }

    private void relay(HttpExchange ex, RelayAction action) throws IOException {
        Map<String, String> params = StubServer.queryParams(ex.getRequestURI().getRawQuery());
        String id = params.get("client");
        if (id == null || id.isEmpty()) {
            StubServer.send(ex, 400, "text/plain; charset=utf-8", "Missing client");
            return;
        }
        JsonObject answer = action.run(clients.computeIfAbsent(id, k -> new Client()), params);
        answer.addProperty("code", 1000);
        StubServer.send(ex, 200, "application/json; charset=utf-8", StubServer.json(answer));
    }

    private String clientId(Client client) {
        for (Map.Entry<String, Client> e : clients.entrySet()) {
            if (e.getValue() == client) return e.getKey();
        }
        return null;
    }

    private JsonObject subscribe(Client client, Map<String, String> p) {
        Topic t = topic(p.get("topic"));
        if (p.containsKey("biz")) t.bizCode = Integer.parseInt(p.get("biz"));
        if (p.containsKey("identity")) client.identity = p.get("identity");
        String id = clientId(client);
        t.subscribers.add(id);
        t.visitors.add(client.identity != null ? client.identity : id);
        client.topics.add(p.get("topic"));
        return new JsonObject();
    }

    private JsonObject unsubscribe(Client client, Map<String, String> p) {
        Topic t = topics.get(p.get("topic"));
        if (t != null) t.subscribers.remove(clientId(client));
        client.topics.remove(p.get("topic"));
        return new JsonObject();
    }

    private JsonObject publish(Client client, Map<String, String> p) {
        JsonObject message = JsonParser.parseString(p.get("message")).getAsJsonObject();
        if (message.has("userId")) client.userId = message.get("userId").getAsString();
        if (message.has("from")) client.nick = message.get("from").getAsString();
        deliver(topic(p.get("topic")), clientId(client), message);
        return new JsonObject();
    }

    private JsonObject pull(Client client, Map<String, String> p) {
        JsonArray messages = new JsonArray();
        for (JsonObject m; (m = client.inbox.poll()) != null; ) messages.add(m);
        return obj("messages", messages);
    }

    private JsonObject request(Client client, Map<String, String> p) {
        Topic t = topic(p.get("topic"));
        if ("402".equals(p.get("type"))) {
            return obj("stat", obj("visitNum", t.visitors.size(), "onlineNum", t.subscribers.size(),
                    "totalNum", t.visitors.size(), "msgNum", t.msgNum, "digNum", t.digNum));
        }
        JsonArray users = new JsonArray();
        for (String id : t.subscribers) {
            Client c = clients.get(id);
            if (c != null) users.add(obj("userId", c.userId != null ? c.userId : c.identity, "nick", c.nick));
        }
        return obj("users", users);
    }
}
