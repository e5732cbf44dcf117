// Part of the stand-in server for the app's backend (stubs/server): the live module, the paths of
// the app's ScheduledRepository (com.obravex.scheduled) and AnchorRepository
// (com.alibaba.live.anchor): a signed-in user's lives (myLive), creating ("now" or "book"),
// updating and deleting them, their detail, the host's entry (anchorJoin, which opens the RTC room
// the host publishes into on the meeting servers, MeetingApi) and starting/ending the stream. A live is kept in memory from
// create to delete; its status follows LiveStatusEnum: 2 notice → 0 ongoing → 1 ended. Other
// modules (the audience side) look lives up with live(uuid) and mark viewers with watched().
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Store.User;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;
import stubserver.StubServer.Errors;

import static stubserver.StubServer.obj;

public final class LiveApi {
    public static final int ONGOING = 0, END = 1, NOTICE = 2;
    /** Error codes of this module. */
    public static final int LIVE_NOT_EXIST = 2001, NOT_CREATOR = 2002, LIVE_ENDED = 2003;

    /** One live: who hosts it, what it is called, when, its password and its state. */
    public static final class Live {
        public final String uuid, creator, type, topic;
        public volatile String nickName, name, desc, coverImg, bizType, password;
        public volatile int passwordFlag, status = NOTICE;
        public volatile long bookTime, startTime, endTime, visitNumber;
        /** The RTC room (a MeetingApi meeting) the host publishes into, opened at the first anchorJoin. */
        public volatile String meetingUuid, meetingToken, memberUuid;
        /** Accounts that have watched it (they see it in their list too). */
        public final Set<String> viewers = ConcurrentHashMap.newKeySet();

        Live(String uuid, String creator, String type) {
            this.uuid = uuid;
            this.creator = creator;
            this.type = type;
            this.topic = "live_" + uuid;
        }
    }

    private final StubServer server;
    private final Map<String, Live> lives = new ConcurrentHashMap<>();

    LiveApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.api("/live/myLive", this::myLive);
        server.api("/live/create", this::create);
        server.api("/live/updateLive", this::updateLive);
        server.api("/live/deleteLive", this::deleteLive);
        server.api("/live/liveDetail", c -> obj("liveInfo", info(find(c), me(c), false)));
        server.api("/live/anchorJoin", this::anchorJoin);
        server.api("/live/startLive", this::startLive);
        server.api("/live/endLive", this::endLive);
    }

    /** The live with that uuid, or null (also after it was deleted). */
    public Live live(String uuid) { return uuid == null ? null : lives.get(uuid); }

    /** All lives, newest booking first. */
    public List<Live> lives() {
        List<Live> all = new ArrayList<>(lives.values());
        all.sort(Comparator.comparingLong((Live l) -> l.bookTime).reversed());
        return all;
    }

    /** Adds a live as if its host had scheduled it ("book") or started it now ("now"); password null: none. */
    public Live add(String creatorAccount, String nickName, String type, String name, long bookTime, String password) {
        Live live = new Live(UUID.randomUUID().toString().replace("-", ""), creatorAccount, type);
        live.nickName = nickName;
        live.name = name;
        live.bookTime = bookTime;
        live.passwordFlag = password == null ? 0 : 1;
        live.password = password;
        lives.put(live.uuid, live);
        return live;
    }

    /** Records that the account watched the live (it then shows in the account's list). */
    public void watched(Live live, String account) {
        live.viewers.add(account);
        live.visitNumber++;
    }

    /** The play address a viewer is given for the live. */
    public String playUrl(Live live) { return server.baseUrl() + "live/play/" + live.uuid + ".flv"; }

    /** The page a shared link opens. */
    public String shareUrl(Live live) { return server.baseUrl() + "live/share?liveUUID=" + live.uuid; }

    private User me(Call c) throws ApiError {
        if (c.device == null || c.device.user == null) throw new ApiError(Errors.INVALID_SESSION, "Please log in");
        return c.device.user;
    }

    private Live find(Call c) throws ApiError {
        Live live = lives.get(c.require("liveUUID"));
        if (live == null) throw new ApiError(LIVE_NOT_EXIST, "The live does not exist");
        return live;
    }

    private Live mine(Call c) throws ApiError {
        Live live = find(c);
        if (!live.creator.equals(me(c).account)) throw new ApiError(NOT_CREATOR, "Only the host can do this");
        return live;
    }

    private JsonObject myLive(Call c) throws ApiError {
        String account = me(c).account;
        JsonArray result = new JsonArray();
        for (Live l : lives()) {
            boolean own = l.creator.equals(account);
            if (!own && !l.viewers.contains(account)) continue;
            result.add(obj("liveUUID", l.uuid, "liveName", l.name, "liveStatus", l.status, "bookTime", l.bookTime,
                    "coverImg", l.coverImg, "creatorFlag", own, "nickName", l.nickName));
        }
        return obj("result", result, "total", result.size());
    }

    private JsonObject create(Call c) throws ApiError {
        User user = me(c);
        String type = c.require("type");
        if (!type.equals("now") && !type.equals("book")) throw new ApiError(Errors.BAD_VALUE, "Unknown live type: " + type);
        Live live = new Live(UUID.randomUUID().toString().replace("-", ""), user.account, type);
        live.nickName = user.nickName;
        live.bizType = c.field("liveBizType");
        fill(c, live);
        lives.put(live.uuid, live);
        return obj("liveInfo", info(live, user, false));
    }

    private JsonObject updateLive(Call c) throws ApiError {
        Live live = mine(c);
        if (live.status != NOTICE) throw new ApiError(LIVE_ENDED, "A live that has started can't be changed");
        fill(c, live);
        return obj("liveInfo", info(live, me(c), false));
    }

    /** Name, description, time, cover and password as the create and update forms send them. */
    private static void fill(Call c, Live live) throws ApiError {
        live.name = c.require("liveName");
        live.desc = c.field("liveDesc");
        live.bookTime = number(c, "bookTime");
        live.coverImg = c.field("coverImg");
        live.passwordFlag = (int) number(c, "openPasswordFlag");
        String password = c.field("password");
        if (live.passwordFlag == 1 && (password == null || password.isEmpty())) throw new ApiError(Errors.MISSING, "Missing field: password");
        live.password = live.passwordFlag == 1 ? password : null;
    }

    private JsonObject deleteLive(Call c) throws ApiError {
        Live live = mine(c);
        if (live.status == ONGOING) throw new ApiError(Errors.BAD_VALUE, "End the live before deleting it");
        return obj("result", lives.remove(live.uuid) != null);
    }

    private JsonObject anchorJoin(Call c) throws ApiError {
        Live live = mine(c);
        User host = me(c);
        // an ended live opens no room: the host is shown its ended page
        if (live.status == END) return obj("liveInfo", info(live, host, false));
        synchronized (live) {
            if (live.meetingUuid == null) {
                MeetingApi.Meeting room = server.meeting().open(UUID.randomUUID().toString(),
                        String.valueOf(100000000 + Store.RANDOM.nextInt(800000000)), live.name, host.account);
                live.meetingUuid = room.uuid;
                live.meetingToken = room.token;
            }
            live.memberUuid = server.meeting().admit(live.meetingUuid, host.account, host.nickName);
        }
        return obj("liveInfo", info(live, me(c), true));
    }

    private JsonObject startLive(Call c) throws ApiError {
        Live live = mine(c);
        if (live.status == END) throw new ApiError(LIVE_ENDED, "The live has ended");
        if (live.status != ONGOING) {
            live.status = ONGOING;
            live.startTime = System.currentTimeMillis();
        }
        return obj("liveUUID", live.uuid, "liveStatus", live.status);
    }

    private JsonObject endLive(Call c) throws ApiError {
        Live live = mine(c);
        if (live.status != END) {
            live.status = END;
            live.endTime = System.currentTimeMillis();
        }
        return obj("liveUUID", live.uuid, "liveStatus", live.status);
    }

    /** The liveInfo object of the detail; the password only for the host, the room only at anchorJoin. */
    private JsonObject info(Live l, User viewer, boolean room) {
        boolean own = l.creator.equals(viewer.account);
        JsonObject o = obj("liveUUID", l.uuid, "creator", l.creator, "creatorFlag", own, "nickName", l.nickName,
                "nickname", l.nickName, "type", l.type, "liveName", l.name, "liveDesc", l.desc, "bookTime", l.bookTime,
                "startTime", l.startTime, "liveStatus", l.status, "coverImg", l.coverImg, "openPasswordFlag", l.passwordFlag,
                "password", own ? l.password : null, "shareUrl", shareUrl(l), "playUrl", l.status == ONGOING ? playUrl(l) : null,
                "topic", l.topic, "visitNumber", l.visitNumber, "invitationInformation", invitation(l, own));
        if (room) {
            o.addProperty("meetingUUID", l.meetingUuid);
            o.addProperty("meetingToken", l.meetingToken);
            o.addProperty("memberUUID", l.memberUuid);
            o.addProperty("meetingDomain", server.meeting().domain());
            o.addProperty("meetingAppId", server.meeting().appId());
        }
        return o;
    }

    private String invitation(Live l, boolean withPassword) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        return l.nickName + " invites you to a live: " + l.name + "\nTime: " + format.format(new Date(l.bookTime))
                + "\nLink: " + shareUrl(l) + (withPassword && l.passwordFlag == 1 ? "\nPassword: " + l.password : "");
    }

    private static long number(Call c, String name) throws ApiError {
        try {
            return Long.parseLong(c.require(name));
        } catch (NumberFormatException e) {
            throw new ApiError(Errors.BAD_VALUE, "Not a number: " + name);
        }
    }
}
