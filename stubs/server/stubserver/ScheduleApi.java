// Part of the stand-in server for the app's backend (stubs/server): the meetings module, the paths
// of the app's MeetingRepository and CalendarRepository (com.alibaba.meeting): scheduled and
// instant meetings of the signed-in user (add, modify, delete, page by time, per-day tags, lookup
// by meeting uuid) and the join of a meeting by its code, which hands out the entry data the
// meeting room connects with. The meetings stay in memory; meetingByCode/meetingByUuid let the
// meeting room's part of the server find them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;
import stubserver.StubServer.Errors;

import static stubserver.StubServer.obj;

public final class ScheduleApi {
    /** Error code of a meeting code, id or uuid that names no meeting (cancelled or never made). */
    public static final int UNKNOWN_MEETING = 2001;
    /** The meeting's length when the request gives neither an end nor a length (an instant meeting). */
    static final long DEFAULT_LENGTH_MILLIS = 30 * 60 * 1000L;

    /** One person in a meeting: handed a member uuid and a token when joining it. */
    public static final class Member {
        public final String memberUuid, token, nickName, account;
        public final long joinTime = System.currentTimeMillis();

        Member(String nickName, String account) {
            this.memberUuid = UUID.randomUUID().toString();
            this.token = Store.randomHex(16);
            this.nickName = nickName;
            this.account = account;
        }
    }

    /** One scheduled (type 1) or instant (type 0) meeting. */
    public static final class Meeting {
        public final long id;
        public final String uuid, code, account, tenantCode, ownerName;
        public volatile String subject, password, timeZone;
        public volatile long beginDate, endDate;
        public final int meetingType;
        public final List<Member> members = new CopyOnWriteArrayList<>();

        Meeting(long id, String code, Store.User owner, int meetingType) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.code = code;
            this.account = owner.account;
            this.tenantCode = owner.tenant == null ? null : owner.tenant.code;
            this.ownerName = owner.nickName;
            this.meetingType = meetingType;
        }

        boolean overlaps(long begin, long end) {
            return beginDate < end && endDate > begin;
        }
    }

    private final StubServer server;
    private final Map<Long, Meeting> meetings = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private volatile String meetingDomain;
    private volatile String clientAppId = "stub-meeting";

    ScheduleApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.api("/schedule/addMeetingSchedule", this::add);
        server.api("/schedule/modifyMeetingSchedule", this::modify);
        server.api("/schedule/deleteMeetingSchedule", this::delete);
        server.api("/schedule/pageMeetingSchedule", this::page);
        server.api("/schedule/listMeetingScheduleSimple", this::dayTags);
        server.api("/schedule/getScheduleInfoByMeetingUuid", this::byUuid);
        server.api("/meeting/join", this::join);
    }

    /** The meeting with that code, or null. */
    public Meeting meetingByCode(String code) {
        for (Meeting m : meetings.values()) {
            if (m.code.equals(code)) return m;
        }
        return null;
    }

    /** The meeting with that uuid, or null. */
    public Meeting meetingByUuid(String uuid) {
        for (Meeting m : meetings.values()) {
            if (m.uuid.equals(uuid)) return m;
        }
        return null;
    }

    /** Every meeting not cancelled, earliest first. */
    public List<Meeting> meetings() {
        List<Meeting> all = new ArrayList<>(meetings.values());
        all.sort(Comparator.comparingLong((Meeting m) -> m.beginDate).thenComparingLong(m -> m.id));
        return all;
    }

    /** Schedules a meeting for that user as the app's add form would (a meeting made elsewhere, e.g. on another device). */
    public Meeting schedule(Store.User owner, String subject, long begin, long end, String password) {
        Meeting m = new Meeting(ids.incrementAndGet(), newCode(), owner, 1);
        m.subject = subject;
        m.beginDate = begin;
        m.endDate = end;
        m.timeZone = TimeZone.getDefault().getID();
        m.password = password == null ? "" : password;
        meetings.put(m.id, m);
        return m;
    }

    /** The domain and app id a join hands out for the meeting room's signalling (default: this server's host). */
    public void setMeetingEntry(String domain, String appId) {
        this.meetingDomain = domain;
        this.clientAppId = appId;
    }

    private Store.User user(Call c) throws ApiError {
        if (c.device == null || c.device.user == null) throw new ApiError(Errors.INVALID_SESSION, "Please log in first");
        return c.device.user;
    }

    private static long number(Call c, String name) throws ApiError {
        String v = c.require(name);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiError(Errors.BAD_VALUE, "Not a number: " + name);
        }
    }

    private Meeting own(Call c) throws ApiError {
        Store.User user = user(c);
        Meeting m = meetings.get(number(c, "id"));
        if (m == null) throw new ApiError(UNKNOWN_MEETING, "The meeting does not exist");
        if (!m.account.equals(user.account)) throw new ApiError(Errors.BAD_VALUE, "Only the organizer can change this meeting");
        return m;
    }

    /** Subject, times, zone and password as the add and modify forms send them. */
    private static void fill(Meeting m, Call c) throws ApiError {
        String subject = c.require("subject");
        long begin = number(c, "beginDate");
        long end;
        if (c.field("endDate") != null) {
            end = number(c, "endDate");
        } else if (c.field("keepTime") != null) {
            end = begin + number(c, "keepTime") * 60 * 1000L;
        } else {
            end = begin + DEFAULT_LENGTH_MILLIS;
        }
        if (end <= begin) throw new ApiError(Errors.BAD_VALUE, "The end time must be after the start time");
        String zone = c.field("timeZone");
        boolean withPassword = Boolean.parseBoolean(c.field("openPasswordFlag"));
        String password = c.field("password");
        if (withPassword && (password == null || !password.matches("[0-9]{6,10}"))) {
            throw new ApiError(Errors.BAD_VALUE, "The password must be 6 to 10 digits");
        }
        m.subject = subject;
        m.beginDate = begin;
        m.endDate = end;
        m.timeZone = zone == null || zone.isEmpty() ? TimeZone.getDefault().getID() : zone;
        m.password = withPassword ? password : "";
    }

    private JsonObject add(Call c) throws ApiError {
        Store.User user = user(c);
        int type = (int) number(c, "meetingType");
        Meeting m = new Meeting(ids.incrementAndGet(), newCode(), user, type);
        fill(m, c);
        meetings.put(m.id, m);
        return obj("scheduleInfo", item(m));
    }

    private JsonObject modify(Call c) throws ApiError {
        Meeting m = own(c);
        synchronized (m) {
            fill(m, c);
        }
        return obj("scheduleInfo", item(m));
    }

    private JsonObject delete(Call c) throws ApiError {
        Meeting m = own(c);
        meetings.remove(m.id);
        return obj("id", m.id);
    }

    private JsonObject page(Call c) throws ApiError {
        Store.User user = user(c);
        long begin = number(c, "beginDate"), end = number(c, "endDate");
        int index = (int) number(c, "index"), size = (int) number(c, "size");
        if (index < 0 || size <= 0) throw new ApiError(Errors.BAD_VALUE, "Bad page");
        List<Meeting> mine = new ArrayList<>();
        for (Meeting m : meetings()) {
            if (m.account.equals(user.account) && m.overlaps(begin, end)) mine.add(m);
        }
        JsonArray list = new JsonArray();
        for (int i = index * size; i < mine.size() && i < (index + 1) * size; i++) list.add(item(mine.get(i)));
        return obj("scheduleList", list, "totalCount", mine.size());
    }

    /** One tag per day from beginDate up to endDate: whether the user has a meeting that day. */
    private JsonObject dayTags(Call c) throws ApiError {
        Store.User user = user(c);
        long begin = number(c, "beginDate"), end = number(c, "endDate");
        if (end - begin > 400L * 24 * 3600 * 1000) throw new ApiError(Errors.BAD_VALUE, "Range too long");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(begin);
        JsonArray tags = new JsonArray();
        while (day.getTimeInMillis() < end) {
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            boolean has = false;
            for (Meeting m : meetings.values()) {
                has |= m.account.equals(user.account) && m.overlaps(dayStart, day.getTimeInMillis());
            }
            tags.add(obj("date", dayStart, "hasMeeting", has));
        }
        return obj("scheduleTagList", tags);
    }

    private JsonObject byUuid(Call c) throws ApiError {
        user(c);
        Meeting m = meetingByUuid(c.require("meetingUuid"));
        if (m == null) throw new ApiError(UNKNOWN_MEETING, "The meeting does not exist");
        return obj("scheduleInfo", item(m));
    }

    private JsonObject join(Call c) throws ApiError {
        Meeting m = meetingByCode(c.require("meetingCode"));
        if (m == null) throw new ApiError(UNKNOWN_MEETING, "The meeting does not exist");
        String password = c.field("password");
        if (!m.password.isEmpty() && !m.password.equals(password)) {
            throw new ApiError(Errors.WRONG_PASSWORD, "Wrong meeting password");
        }
        Store.User user = c.device == null ? null : c.device.user;
        String name = c.field("nikeName");
        if (name == null || name.trim().isEmpty()) name = user == null ? null : user.nickName;
        if (name == null || name.trim().isEmpty()) throw new ApiError(Errors.MISSING, "Missing field: nikeName");
        Member member = new Member(name.trim(), user == null ? null : user.account);
        m.members.add(member);
        String domain = meetingDomain;
        return obj("meetingInfo", obj("clientAppId", clientAppId, "meetingCode", m.code,
                "meetingDomain", domain != null ? domain : "127.0.0.1:" + server.port(),
                "meetingToken", member.token, "meetingUUID", m.uuid, "memberUUID", member.memberUuid));
    }

    /** A nine-digit code no other meeting has. */
    private String newCode() {
        while (true) {
            String code = String.valueOf(100000000 + Store.RANDOM.nextInt(900000000));
            if (meetingByCode(code) == null) return code;
        }
    }

    /** The schedule entry as the app's CalendarItem reads it. */
    private JsonObject item(Meeting m) {
        String link = "alicloudmeeting://meeting/join?code=" + m.code;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        time.setTimeZone(TimeZone.getTimeZone(m.timeZone));
        StringBuilder invite = new StringBuilder()
                .append(m.ownerName == null ? "You are" : m.ownerName + " invites you").append(" to a meeting\n")
                .append("Subject: ").append(m.subject).append('\n')
                .append("Time: ").append(time.format(m.beginDate)).append(" - ").append(time.format(m.endDate))
                .append(" (").append(m.timeZone).append(")\n")
                .append("Meeting ID: ").append(m.code).append('\n');
        if (!m.password.isEmpty()) invite.append("Password: ").append(m.password).append('\n');
        invite.append("Join: ").append(link);
        return obj("id", m.id, "tenantCode", m.tenantCode, "account", m.account,
                "meetingInfo", obj("meetingCode", m.code, "meetingUUID", m.uuid),
                "beginDate", m.beginDate, "endDate", m.endDate, "meetingType", m.meetingType, "isLoop", false,
                "password", m.password, "shareLink", link, "shareMessageDefault", invite.toString(),
                "subject", m.subject, "timeZone", m.timeZone, "meetingUuid", m.uuid);
    }
}
