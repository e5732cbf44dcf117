// Part of the stand-in server for the app's backend (stubs/server): the meeting servers the
// meeting SDK (com.obravex.meeting, com.obravex.mediasdk) talks to once a join has handed it a
// meeting token and a meeting domain. Two WebSocket channels over TLS on one loopback port of its
// own (the JDK HttpServer can't do WebSockets):
// - the meeting channel, https://<domain>/aliyunmeeting/websocket/channelwithauth
//   (AMSDKWebSocketMessageChannel): register with the meeting token, then the "meeting_control"
//   requests (ICE servers, meeting info, client config, mute, video mute, ask to mute, hang up one
//   or all, chat) and the "meeting_status" member list; the server pushes status events
//   {"data":{"body":{"eventId":..}}}: 22 member list, 20/21 member added/removed, 1/2 device
//   online/offline (a member hears its own device online once its stream is published), 3 audio and
//   8 video state, 10 removed by the host, 25 meeting ended, 200 chat, 201 a request to unmute or mute.
// - the media signalling channel, the meeting info's rtcserverWsUrl (AMRTCMediaTransport /
//   AMRTCMediaSignalingConnection): register with regInfo, create, invite / subscribe /
//   unsubscribe / modify offers answered with a plain SDP answer (the server's ICE credentials and
//   the subscribed streams' msid lines), newStream / removeStream infos for published streams.
//   No media server is rebuilt: nothing flows.
// Meetings are opened with open() (by the module that schedules them) and users admitted with
// admit(); guests (userId -1) are admitted at register. The server's certificate (CN and SAN
// 127.0.0.1, made here) is put into the JVM's default trust store, as a device trusts the
// certificate authority of its servers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static stubserver.StubServer.obj;

public final class MeetingApi {
    public static final String CHANNEL_PATH = "/aliyunmeeting/websocket/channelwithauth";
    public static final String MEDIA_PATH = "/rtc/signalling";
    private static final char[] PASSWORD = "stubserver".toCharArray();

    /** One meeting: its ids, token, host and members. */
    public static final class Meeting {
        public final String uuid, code, subject, token, masterUserId;
        public final long appointmentId, roomId;
        public volatile String masterMemberUuid;
        public volatile boolean finished;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** Every chat message sent in the meeting, oldest first. */
        public final List<JsonObject> chats = new ArrayList<>();

        Meeting(String uuid, String code, String subject, String masterUserId, long id) {
            this.uuid = uuid;
            this.code = code;
            this.subject = subject;
            this.masterUserId = masterUserId;
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.appointmentId = id;
            this.roomId = id + 1;
        }

        /** The member, or null. */
        public synchronized Member member(String memberUuid) { return members.get(memberUuid); }

        public synchronized List<Member> online() {
            List<Member> list = new ArrayList<>();
            for (Member m : members.values()) if (m.online) list.add(m);
            return list;
        }
    }

    /** A member of a meeting with its two channels and its state. */
    public static final class Member {
        public final String uuid, userId, name;
        public volatile boolean online, audioMuted, videoMuted, published, video;
        /** The member's own token, when a join handed it one (else the meeting's token). */
        volatile String token;
        volatile WebSocket channel, media;
        final Set<String> subscribed = new LinkedHashSet<>();

        Member(String uuid, String userId, String name) {
            this.uuid = uuid;
            this.userId = userId;
            this.name = name;
        }
    }

    private final StubServer server;
    private final MockWebServer web = new MockWebServer();
    private final Map<String, Meeting> meetings = new ConcurrentHashMap<>();
    private final Map<WebSocket, Meeting> meetingOf = new ConcurrentHashMap<>();
    private final Map<WebSocket, Member> memberOf = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000 + System.currentTimeMillis() % 100000 * 100);
    private final String ufrag = token(8), pwd = token(24);
    private javax.net.ssl.KeyManager[] keyManagers;
    private SSLContext tls;
    private KeyStore trustedStore;

    MeetingApi(StubServer server) {
        this.server = server;
    }

    void register() {
        try {
            makeCertificate();
            web.useHttps(new ServerSockets(), false);
            web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath() == null ? "" : request.getPath().split("\\?")[0];
                    if (path.equals(CHANNEL_PATH)) return new MockResponse().withWebSocketUpgrade(new Channel());
                    if (path.equals(MEDIA_PATH)) return new MockResponse().withWebSocketUpgrade(new Media());
                    return new MockResponse().setResponseCode(404);
                }
            });
            web.start(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0);
            // a join by code (ScheduleApi, /meeting/join) hands out these servers
            server.schedule().setMeetingEntry(domain(), appId());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void stop() {
        try {
            web.shutdown();
        } catch (IOException e) {
            // already down
        }
    }

    /** host:port of the meeting servers, as a join hands it to the app (meetingDomain). */
    public String domain() { return "127.0.0.1:" + web.getPort(); }

    /** How many sockets the meeting servers have opened so far. */
    public int socketsOpened() { return web.getRequestCount(); }

    /** The client app id a join hands to the app with the domain. */
    public String appId() { return "stub-meeting"; }

    /** Trust for clients other than the app (a second participant played by a test). */
    public SSLSocketFactory clientSocketFactory() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new javax.net.ssl.TrustManager[]{trustManager()}, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public X509TrustManager trustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustedStore);
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a meeting (again: the one with that uuid). */
    public Meeting open(String uuid, String code, String subject, String masterUserId) {
        return meetings.computeIfAbsent(uuid, u -> new Meeting(u, code, subject, masterUserId, ids.addAndGet(10)));
    }

    public Meeting meeting(String uuid) { return meetings.get(uuid); }

    public Meeting byCode(String code) {
        for (Meeting m : meetings.values()) if (m.code.equals(code) && !m.finished) return m;
        return null;
    }

    /** Lets a user in: the member uuid this user has in the meeting (the same on every join). */
    public String admit(String meetingUuid, String userId, String name) {
        Meeting m = meetings.get(meetingUuid);
        if (m == null) throw new IllegalArgumentException("no meeting " + meetingUuid);
        synchronized (m) {
            for (Member member : m.members.values()) {
                if (member.userId.equals(userId) && !"-1".equals(userId)) return member.uuid;
            }
            return add(m, UUID.randomUUID().toString(), userId, name).uuid;
        }
    }

    private static Member add(Meeting m, String uuid, String userId, String name) {
        Member member = new Member(uuid, userId, name == null || name.isEmpty() ? userId : name);
        m.members.put(uuid, member);
        if (userId.equals(m.masterUserId) && m.masterMemberUuid == null) m.masterMemberUuid = uuid;
        return member;
    }

    // ---- meeting channel

    private final class Channel extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String topic = str(msg, "topic"), type = str(msg, "messageType");
            JsonObject body = msg.has("body") && msg.get("body").isJsonObject() ? msg.getAsJsonObject("body") : new JsonObject();
            String from = msg.has("from") ? str(msg.getAsJsonObject("from"), "sessionId") : null;
            try {
                if ("media".equals(topic)) return; // keepalive
                if ("wsmessage".equals(topic) && "register".equals(type)) {
                    reply(socket, msg, registerChannel(socket, from, body));
                    return;
                }
                Meeting m = meetingOf.get(socket);
                Member self = memberOf.get(socket);
                if (m == null || self == null) throw new StubServer.ApiError(401, "channel not registered");
                if ("meeting_status".equals(topic) && "memberlist".equals(type)) {
                    joined(m, self);
                    return;
                }
                reply(socket, msg, control(m, self, type, body));
            } catch (StubServer.ApiError e) {
                JsonObject answer = obj("response", true, "responseCode", e.code, "responseMsg", e.getMessage(),
                        "requestId", str(msg, "requestId"), "messageType", type, "topic", topic);
                socket.send(StubServer.json(answer));
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            left(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            left(socket);
        }
    }

    private void reply(WebSocket socket, JsonObject request, JsonObject data) {
        socket.send(StubServer.json(obj("response", true, "responseCode", 200, "responseMsg", "",
                "requestId", str(request, "requestId"), "messageType", str(request, "messageType"),
                "topic", str(request, "topic"), "data", data)));
    }

    /** The meeting that token opens: a meeting's own token or a token a join handed to one of its members. */
    private Meeting byToken(String token) {
        for (Meeting each : meetings.values()) {
            if (each.token.equals(token)) return each;
            synchronized (each) {
                for (Member member : each.members.values()) if (token != null && token.equals(member.token)) return each;
            }
        }
        return null;
    }

    /**
     * A meeting joined by code (ScheduleApi) opens here at its first member's register: the member
     * with that token, under the session id it registers with (a guest's app makes its own).
     */
    private Meeting fromSchedule(String token, String memberUuid, JsonObject body) {
        for (ScheduleApi.Meeting scheduled : server.schedule().meetings()) {
            for (ScheduleApi.Member joined : scheduled.members) {
                if (!joined.token.equals(token)) continue;
                boolean guest = "-1".equals(str(body, "userId"));
                if (!guest && !joined.memberUuid.equals(memberUuid)) return null;
                Meeting m = open(scheduled.uuid, scheduled.code, scheduled.subject, scheduled.account);
                synchronized (m) {
                    Member member = m.members.get(memberUuid);
                    if (member == null) {
                        String name = guest && str(body, "userName") != null ? str(body, "userName") : joined.nickName;
                        member = add(m, memberUuid, joined.account == null ? "-1" : joined.account, name);
                    }
                    member.token = token;
                }
                return m;
            }
        }
        return null;
    }

    private JsonObject registerChannel(WebSocket socket, String memberUuid, JsonObject body) throws StubServer.ApiError {
        String token = str(body, "token");
        if (memberUuid == null) throw new StubServer.ApiError(400, "no session id");
        Meeting m = byToken(token);
        if (m == null || m.member(memberUuid) == null) {
            Meeting scheduled = fromSchedule(token, memberUuid, body);
            if (scheduled != null) m = scheduled;
        }
        if (m == null || m.finished) throw new StubServer.ApiError(401, "meeting token is not valid");
        synchronized (m) {
            Member member = m.members.get(memberUuid);
            if (member == null) {
                if (!"-1".equals(str(body, "userId"))) throw new StubServer.ApiError(403, "not admitted to this meeting");
                member = add(m, memberUuid, "-1", str(body, "userName"));
            }
            if (member.channel != null && member.channel != socket) {
                memberOf.remove(member.channel);
                meetingOf.remove(member.channel);
            }
            member.channel = socket;
            meetingOf.put(socket, m);
            memberOf.put(socket, member);
        }
        return new JsonObject();
    }

    private JsonObject control(Meeting m, Member self, String type, JsonObject body) throws StubServer.ApiError {
        switch (type == null ? "" : type) {
            case "geticeserverlist":
                // no STUN or TURN server stands here
                return obj("iceServerList", new JsonArray());
            case "meetinginfo":
                return obj("appointmentId", m.appointmentId, "mcuAppointmentId", 0, "token", m.token, "roomid", m.roomId,
                        "memberInfo", obj("userId", number(self.userId), "displayName", self.name, "empId", self.userId, "memberUUID", self.uuid),
                        "iceServers", new JsonArray(), "rtcserverWsUrl", "wss://" + domain() + MEDIA_PATH, "rtcZone", "local",
                        "masterUserId", m.masterUserId, "masterMemberUUID", m.masterMemberUuid);
            case "getclientconfig":
                return obj("mediaSDKConfig", StubServer.json(obj("aMVideoWidth", 640, "aMVideoHeight", 480, "aMVideoFps", 15, "aMEnableBeauty", "false")));
            case "mute":
            case "vmute": {
                Member target = target(m, body);
                boolean on = bool(body, "status");
                if (type.equals("mute")) target.audioMuted = on;
                else target.videoMuted = on;
                broadcast(m, null, deviceEvent(type.equals("mute") ? 3 : 8, target));
                return new JsonObject();
            }
            case "askmute": {
                Member target = target(m, body);
                if (!target.online || target.channel == null) throw new StubServer.ApiError(404, "member is not in the meeting");
                send(target.channel, obj("eventId", 201, "mute", bool(body, "status"), "targetMemberUUID", target.uuid, "originMemberUUID", self.uuid));
                return new JsonObject();
            }
            case "hangup": {
                Member target = target(m, body);
                master(m, self);
                broadcast(m, null, obj("eventId", 10, "memberUUID", target.uuid));
                return new JsonObject();
            }
            case "hangupall": {
                master(m, self);
                m.finished = true;
                broadcast(m, self, obj("eventId", 25, "memberUUID", self.uuid));
                return new JsonObject();
            }
            case "chat": {
                JsonObject chat = obj("originMemberUUID", self.uuid, "text", str(body, "text"), "timestamp", System.currentTimeMillis(),
                        "type", str(body, "type") == null ? "plainText" : str(body, "type"), "identifier", body.has("identifier") ? body.get("identifier") : null);
                synchronized (m) {
                    m.chats.add(chat);
                }
                JsonObject event = chat.deepCopy();
                event.addProperty("eventId", 200);
                broadcast(m, self, event);
                return new JsonObject();
            }
            default:
                throw new StubServer.ApiError(404, "unknown action " + type);
        }
    }

    private static void master(Meeting m, Member self) throws StubServer.ApiError {
        if (!self.uuid.equals(m.masterMemberUuid)) throw new StubServer.ApiError(403, "only the host may do this");
    }

    private static Member target(Meeting m, JsonObject body) throws StubServer.ApiError {
        Member target = m.member(str(body, "memberUuid"));
        if (target == null) throw new StubServer.ApiError(404, "no such member");
        return target;
    }

    /** A member asked for the list: it is online now; it gets the list, the others hear of it. */
    private void joined(Meeting m, Member self) {
        boolean wasOnline = self.online;
        self.online = true;
        JsonArray list = new JsonArray();
        for (Member member : m.online()) list.add(StubServer.json(state(member)));
        send(self.channel, obj("eventId", 22, "memberList", list));
        if (!wasOnline) {
            JsonArray added = new JsonArray();
            added.add(StubServer.json(state(self)));
            broadcast(m, self, obj("eventId", 20, "memberList", added));
            broadcast(m, self, deviceEvent(1, self));
        }
    }

    private void left(WebSocket socket) {
        Meeting m = meetingOf.remove(socket);
        Member self = memberOf.remove(socket);
        if (m == null || self == null || self.channel != socket) return;
        self.channel = null;
        self.online = false;
        unpublish(m, self);
        broadcast(m, self, deviceEvent(2, self));
        JsonArray removed = new JsonArray();
        removed.add(StubServer.json(state(self)));
        broadcast(m, self, obj("eventId", 21, "memberList", removed));
    }

    private static JsonObject state(Member member) {
        return obj("memberUUID", member.uuid, "memberType", "-1".equals(member.userId) ? 3 : 1, "displayName", member.name,
                "empId", member.userId, "memberSource", "Saturn", "callState", callState(member));
    }

    private static JsonObject callState(Member member) {
        return obj("callType", 1, "online", member.online ? 1 : 0, "mute", member.audioMuted ? 1 : 0,
                "vmute", member.videoMuted ? 1 : 0, "hasVideo", member.video && !member.videoMuted ? 1 : 0, "ringing", 0, "talking", 0);
    }

    /** Device events come from the media server ("Saturn"), the current state of the member. */
    private static JsonObject deviceEvent(int eventId, Member member) {
        return obj("eventId", eventId, "memberUUID", member.uuid, "memberSource", "Saturn", "callState", callState(member));
    }

    private void broadcast(Meeting m, Member except, JsonObject event) {
        for (Member member : m.online()) {
            if (member != except && member.channel != null) send(member.channel, event);
        }
    }

    private static void send(WebSocket socket, JsonObject eventBody) {
        if (socket == null) return;
        socket.send(StubServer.json(obj("messageType", "event", "topic", "meeting_status",
                "requestId", UUID.randomUUID().toString(), "data", obj("body", eventBody))));
    }

    // ---- media signalling channel

    private final class Media extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            JsonObject body = msg.has("body") && msg.get("body").isJsonObject() ? msg.getAsJsonObject("body") : new JsonObject();
            if ("register".equals(str(msg, "topic"))) {
                registerMedia(socket, msg, body);
                return;
            }
            if (!"media".equals(str(msg, "topic")) || bool(msg, "response")) return;
            Meeting m = meetingOf.get(socket);
            Member self = memberOf.get(socket);
            String type = str(msg, "messageType");
            if (m == null || self == null) {
                socket.send(StubServer.json(mediaMessage(msg, type, 401, new JsonObject())));
                return;
            }
            JsonObject answer = new JsonObject();
            String offer = body.has("jsep") ? str(body.getAsJsonObject("jsep"), "sdp") : null;
            switch (type == null ? "" : type) {
                case "invite":
                    if (offer != null) {
                        boolean first = !self.published;
                        self.published = offer.contains(" msid:" + self.uuid + " ") || offer.contains("a=msid:" + self.uuid + " ");
                        self.video = offer.contains("m=video");
                        answer.add("jsep", obj("type", "answer", "sdp", answerSdp(m, self, offer)));
                        answer.addProperty("answer", true);
                        socket.send(StubServer.json(mediaMessage(msg, type, 200, answer)));
                        announce(m, self, first);
                        return;
                    }
                    break;
                case "subscribe":
                case "unsubscribe":
                    if (body.has("streams") && body.get("streams").isJsonArray()) {
                        synchronized (self.subscribed) {
                            for (JsonElement id : body.getAsJsonArray("streams")) {
                                if (type.equals("subscribe")) self.subscribed.add(id.getAsString());
                                else self.subscribed.remove(id.getAsString());
                            }
                        }
                    }
                    // fall through: answered like any offer
                case "modify":
                    if (offer != null) answer.add("jsep", obj("type", "answer", "sdp", answerSdp(m, self, offer)));
                    break;
                case "hangup":
                    unpublish(m, self);
                    break;
                default:
                    break;
            }
            socket.send(StubServer.json(mediaMessage(msg, type, 200, answer)));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            closed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket);
        }

        private void closed(WebSocket socket) {
            Meeting m = meetingOf.remove(socket);
            Member self = memberOf.remove(socket);
            if (m != null && self != null && self.media == socket) {
                self.media = null;
                unpublish(m, self);
            }
        }
    }

    private void registerMedia(WebSocket socket, JsonObject msg, JsonObject body) {
        Meeting m = byToken(str(body, "token"));
        Member self = m == null ? null : m.member(str(body, "memberUuid"));
        JsonObject answer = obj("topic", "register", "messageType", "register", "response", true, "requestId", str(msg, "requestId"));
        if (self == null || m.finished) {
            answer.addProperty("responseCode", 401);
            answer.addProperty("responseMsg", "not a member of this meeting");
        } else {
            self.media = socket;
            meetingOf.put(socket, m);
            memberOf.put(socket, self);
            answer.addProperty("responseCode", 200);
            answer.add("body", obj("sid", str(body, "sid") != null ? str(body, "sid") : UUID.randomUUID().toString()));
        }
        socket.send(StubServer.json(answer));
    }

    private static JsonObject mediaMessage(JsonObject request, String type, int code, JsonObject body) {
        return obj("topic", "media", "messageType", type, "requestId", str(request, "requestId"), "response", true,
                "responseCode", code, "responseMsg", code == 200 ? "" : "refused", "body", body);
    }

    /** A newly published stream is told to the others; the newcomer hears of the streams already there. */
    private void announce(Meeting m, Member self, boolean first) {
        if (!self.published || !first) return;
        // the media server reports the member's device online to the member itself, with its state
        send(self.channel, deviceEvent(1, self));
        for (Member other : m.online()) {
            if (other == self || other.media == null) continue;
            info(other.media, "newStream", stream(self));
            if (other.published) info(self.media, "newStream", stream(other));
        }
    }

    private void unpublish(Meeting m, Member self) {
        if (!self.published) return;
        self.published = false;
        for (Member other : m.online()) {
            if (other != self && other.media != null) info(other.media, "removeStream", obj("streamId", self.uuid));
        }
    }

    private static JsonObject stream(Member member) {
        return obj("streamId", member.uuid, "mtype", "main", "audio", true, "video", member.video, "display", member.name);
    }

    private static void info(WebSocket socket, String type, JsonObject stream) {
        JsonArray streams = new JsonArray();
        streams.add(stream);
        socket.send(StubServer.json(obj("topic", "media", "messageType", "info", "requestId", UUID.randomUUID().toString(),
                "body", obj("type", type, "streams", streams))));
    }

    /**
     * Answers each media section of the offer with the server's ICE credentials, and lists the
     * streams this member subscribed to (published ones) as msid lines of their kinds.
     */
    private String answerSdp(Meeting m, Member self, String offer) {
        List<Member> streams = new ArrayList<>();
        synchronized (self.subscribed) {
            for (String id : self.subscribed) {
                Member other = m.member(id);
                if (other != null && other.published) streams.add(other);
            }
        }
        StringBuilder sdp = new StringBuilder();
        String media = null;
        for (String line : offer.split("\r\n|\n")) {
            if (line.startsWith("m=")) {
                if (media != null) ssrcs(sdp, media, streams);
                media = line.substring(2).split(" ")[0];
            }
            if (line.startsWith("a=ice-ufrag:")) line = "a=ice-ufrag:" + ufrag;
            else if (line.startsWith("a=ice-pwd:")) line = "a=ice-pwd:" + pwd;
            else if (line.startsWith("a=setup:")) line = "a=setup:active";
            else if (line.startsWith("a=ssrc") || line.startsWith("a=msid") || line.startsWith("a=saturn") || line.startsWith("a=candidate")) continue;
            sdp.append(line).append("\r\n");
        }
        if (media != null) ssrcs(sdp, media, streams);
        return sdp.toString();
    }

    private static void ssrcs(StringBuilder sdp, String media, List<Member> streams) {
        if (!media.equals("audio") && !media.equals("video")) return;
        for (Member s : streams) {
            if (media.equals("video") && !s.video) continue;
            // The SSRC comes from the hash of the member uuid plus the media kind, masked to 31
            // bits, so a member's stream keeps the same SSRC in every answer. RTP endpoints
            // instead pick SSRCs at random under RFC 3550.
            long ssrc = (s.uuid + media).hashCode() & 0x7fffffffL;
            sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(s.uuid).append(' ').append(s.uuid).append('_').append(media).append("\r\n");
        }
    }

    // ---- helpers

    /**
     * The server side of TLS, made at the first connection: under Robolectric, Conscrypt comes
     * first among the providers by then, and the JDK's own TLS can't read its EC parameters.
     */
    private synchronized SSLSocketFactory serverSockets() {
        if (tls == null) {
            try {
                tls = java.security.Security.getProvider("Conscrypt") != null
                        ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
                tls.init(keyManagers, null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return tls.getSocketFactory();
    }

    private final class ServerSockets extends SSLSocketFactory {
        @Override public String[] getDefaultCipherSuites() { return serverSockets().getDefaultCipherSuites(); }
        @Override public String[] getSupportedCipherSuites() { return serverSockets().getSupportedCipherSuites(); }
        @Override public java.net.Socket createSocket(java.net.Socket s, String host, int port, boolean autoClose) throws IOException {
            return serverSockets().createSocket(s, host, port, autoClose);
        }
        @Override public java.net.Socket createSocket(String host, int port) throws IOException { return serverSockets().createSocket(host, port); }
        @Override public java.net.Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            return serverSockets().createSocket(host, port, local, localPort);
        }
        @Override public java.net.Socket createSocket(InetAddress host, int port) throws IOException { return serverSockets().createSocket(host, port); }
        @Override public java.net.Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
            return serverSockets().createSocket(host, port, local, localPort);
        }
    }

    /** A certificate for 127.0.0.1 that the server presents, trusted by this JVM's default trust store. */
    private void makeCertificate() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair keys = g.generateKeyPair();
            X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
            X509Principal name = new X509Principal("CN=127.0.0.1, O=Stub Meeting Server");
            cert.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
            cert.setIssuerDN(name);
            cert.setSubjectDN(name);
            cert.setNotBefore(new Date(System.currentTimeMillis() - 3600_000L));
            cert.setNotAfter(new Date(System.currentTimeMillis() + 30 * 24 * 3600_000L));
            cert.setPublicKey(keys.getPublic());
            cert.setSignatureAlgorithm("SHA256WithRSA");
            cert.addExtension(X509Extensions.BasicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(true));
            cert.addExtension(X509Extensions.SubjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
            X509Certificate certificate = cert.generate(keys.getPrivate());

            KeyStore own = KeyStore.getInstance("PKCS12");
            own.load(null, null);
            own.setKeyEntry("server", keys.getPrivate(), PASSWORD, new Certificate[]{certificate});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(own, PASSWORD);
            keyManagers = kmf.getKeyManagers();

            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("stub-meeting-server", certificate);
            trustedStore = trusted;
            File store = File.createTempFile("stub-meeting-trust", ".p12");
            store.deleteOnExit();
            try (OutputStream out = new FileOutputStream(store)) {
                trusted.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        } catch (Exception e) {
            throw new IllegalStateException("can't make the meeting server's certificate", e);
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String name) {
        String v = str(o, name);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private static Object number(String userId) {
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        java.util.Random random = new java.util.Random();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
