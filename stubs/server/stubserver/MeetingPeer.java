// Part of the stand-in server for the app's backend (stubs/server): another participant's client
// on the meeting channel, as a second app would be (one process holds one meeting SDK client, so
// tests play the other side with this). It speaks the channel's frames as the SDK's
// AMSDKWebSocketMessageChannel does: register with the meeting token, ask for the member list,
// then send "meeting_control" actions and keep the status events pushed to it.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static stubserver.StubServer.obj;

public final class MeetingPeer implements AutoCloseable {
    public final String memberUuid;
    private final WebSocket socket;
    private final Map<String, CompletableFuture<JsonObject>> pending = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();

    /** Joins the meeting as the admitted member (see MeetingApi.admit) and asks for the member list. */
    public MeetingPeer(MeetingApi api, MeetingApi.Meeting meeting, String memberUuid) {
        this.memberUuid = memberUuid;
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(api.clientSocketFactory(), api.trustManager()).build();
        CompletableFuture<Void> open = new CompletableFuture<>();
        socket = client.newWebSocket(new Request.Builder().url("https://" + api.domain() + MeetingApi.CHANNEL_PATH).build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        open.complete(null);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
                        CompletableFuture<JsonObject> answer = pending.remove(MeetingApi.str(msg, "requestId"));
                        if (answer != null) {
                            answer.complete(msg);
                        } else if (msg.has("data") && msg.getAsJsonObject("data").has("body")) {
                            synchronized (events) {
                                events.add(msg.getAsJsonObject("data").getAsJsonObject("body"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                        open.completeExceptionally(t);
                    }
                });
        try {
            open.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("meeting channel did not open", e);
        }
        request("wsmessage", "register", obj("token", meeting.token));
        send("meeting_status", "memberlist", obj("eventId", 10001, "appointmentId", meeting.appointmentId), null);
    }

    /** Sends a "meeting_control" action; returns the answer's data, throws on a refusal. */
    public JsonObject control(String action, JsonObject body) {
        return request("meeting_control", action, body);
    }

    public void chat(String text) {
        control("chat", obj("originMemberUUID", memberUuid, "type", "plainText", "text", text, "identifier", 1));
    }

    /** Mutes (or unmutes) that member's microphone. */
    public void mute(String member, boolean mute) {
        control("mute", obj("memberUuid", member, "status", mute));
    }

    /** Asks that member to unmute (false) or mute (true). */
    public void askMute(String member, boolean mute) {
        control("askmute", obj("memberUuid", member, "status", mute));
    }

    /** The first status event so far with that id that matches, or null. */
    public JsonObject event(int eventId, Predicate<JsonObject> match) {
        synchronized (events) {
            for (JsonObject e : events) {
                if (e.has("eventId") && e.get("eventId").getAsInt() == eventId && match.test(e)) return e;
            }
        }
        return null;
    }

    /** Waits for a status event with that id that matches (for callers without a looper to run). */
    public JsonObject awaitEvent(int eventId, Predicate<JsonObject> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JsonObject e = event(eventId, match);
            if (e != null) return e;
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + eventId + " came; got " + events);
    }

    private JsonObject request(String topic, String type, JsonObject body) {
        CompletableFuture<JsonObject> answer = new CompletableFuture<>();
        send(topic, type, body, answer);
        JsonObject msg;
        try {
            msg = answer.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("no answer to " + type, e);
        }
        if (msg.get("responseCode").getAsInt() != 200) {
            throw new IllegalStateException(type + " refused: " + MeetingApi.str(msg, "responseMsg"));
        }
        return msg.getAsJsonObject("data");
    }

    private void send(String topic, String type, JsonObject body, CompletableFuture<JsonObject> answer) {
        String requestId = UUID.randomUUID().toString();
        if (answer != null) pending.put(requestId, answer);
        socket.send(StubServer.json(obj("messageType", type, "messageId", UUID.randomUUID().toString(), "requestId", requestId,
                "topic", topic, "from", obj("sessionId", memberUuid), "to", obj("sessionId", "system"), "body", body)));
    }

    /** Leaves the meeting: closes the channel. */
    @Override
    public void close() {
        socket.close(4999, "leave");
    }
}
