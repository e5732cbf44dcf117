/*
 * Exercises the meetings screens end to end under Robolectric. A test usually logs in, schedules
 * meetings directly in the server's ScheduleApi, and resolves a route through the bundle context.
 * It builds the started activity and clicks its views. It then checks the intents started next,
 * toasts, the clipboard, and the server's meeting records and request log. routed asserts that the
 * router accepted a route and returns the intent it queued; open builds that activity and idles
 * the main looper. awaitStarted polls the queue for an activity of a given class. item converts a
 * server meeting into the CalendarItem that the details and edit screens take as their "detail"
 * extra. Guest tests call agree instead of logIn, so they start logged out.
 */
package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.cloudmeeting.login.LoginInternalActivity;
import com.alibaba.cloudmeeting.main.MainActivity;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.meeting.R;
import com.alibaba.meeting.calendar.CalendarItem;
import com.alibaba.meeting.detail.VideoMeetingDetailActivity;
import com.alibaba.meeting.schedule.MeetingCreateActivity;
import com.alibaba.meeting.schedule.MeetingEntryDetail;
import com.alibaba.meeting.schedule.MeetingInfoActivity;
import com.alibaba.meeting.schedule.MeetingJoinActivity;
import com.alibaba.meeting.schedule.MeetingScheduleOrModifyActivity;
import com.alibaba.meeting.schedule.MeetingScheduleSuccessActivity;
import com.alibaba.meeting.schedule.TimeZoneHelper;
import com.alibaba.meeting.schedule.TimeZoneSelectActivity;
import com.alibaba.meeting.schedule.event.CalendarChangeEvent;
import com.obravex.storage.StorageManager;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.ScheduleApi;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meetings module: home and calendar tabs, join by code, instant meeting, schedule/edit,
 * details and time zones, against the stand-in server's ScheduleApi.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final BundleContext bundle = BundlePlatform.getBundleContext();
    /**
     * One hour in milliseconds; HOUR / 2 is 1,800,000 ms, the half-hour meetings used below.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Looks up the logged-in account in the server store, so meetings are scheduled for the same
     * user the app is signed in as.
     */
    private Store.User ann() {
        return server.store().user(bundle.getGlobalService(IUserService.class).getUserAccount());
    }

    private Intent routed(String route) {
        // The router returns true when it handled the route; the screen it starts is then taken
        // from the queue as an intent, not created.
        assertTrue(bundle.router(app, route));
        return nextStarted();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns from the queue, so each call yields
        // a later start, or null once the queue is empty.
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; idling afterwards runs work
        // the screen posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits for the next activity the app starts and returns its intent. */
    private Intent awaitStarted(Class<?> type) throws Exception {
        // A one-element array lets the lambda hand its result back out.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next = nextStarted();
            // Intents for other classes taken here are dropped, so any earlier starts are skipped
            // on the way to the wanted one.
            if (next != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private static View shows(Activity screen, String text) {
        // Tests compare the result with null to tell whether the text is currently on screen.
        return findText(screen.getWindow().getDecorView(), text);
    }

    private static CalendarItem item(ScheduleApi.Meeting m) {
        CalendarItem item = new CalendarItem();
        item.calendarId = m.id;
        item.account = m.account;
        item.subject = m.subject;
        item.beginDate = m.beginDate;
        item.endDate = m.endDate;
        item.timeZone = m.timeZone;
        item.password = m.password;
        item.meetingUuid = m.uuid;
        // The share link is a join deep link carrying the meeting code as its query parameter.
        item.shareLink = "alicloudmeeting://meeting/join?code=" + m.code;
        item.shareMessageDefault = "Join " + m.code;
        item.meetingInfo = new MeetingEntryDetail();
        item.meetingInfo.meetingCode = m.code;
        return item;
    }

    private static String clipboard() {
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; it throws if nothing has been copied yet.
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The home tab lists today's meetings and reloads on a calendar change */
    @Test
    public void homeTabListsTodaysMeetingsAndReloadsOnChange() throws Exception {
        logIn();
        long now = System.currentTimeMillis();
        // Starts now and ends half an hour later, so the meeting falls on today's list.
        server.schedule().schedule(ann(), "Standup", now, now + HOUR / 2, "");
        MainActivity home = open(MainActivity.class, routed("home"));
        await(() -> shows(home, "Standup") != null);

        ScheduleApi.Meeting later = server.schedule().schedule(ann(), "Retro", now, now + HOUR / 2, "");
        // The second meeting is scheduled after the first load; it appears only after this change
        // event is sent on the bundle.
        bundle.sendEvent(new CalendarChangeEvent(later.id, later.beginDate, true));
        await(() -> shows(home, "Retro") != null);
    }

    /** The calendar tab tags the week's days and lists the selected day's meetings */
    @Test
    public void calendarTabTagsDaysAndListsTheDay() throws Exception {
        logIn();
        long now = System.currentTimeMillis();
        server.schedule().schedule(ann(), "Planning", now, now + 60000, "");
        MainActivity home = open(MainActivity.class, routed("meeting/calendar"));
        await(() -> shows(home, "Planning") != null);
        // one day of the week strip carries the meeting mark: today
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        List<View> marked = new ArrayList<>();
        await(() -> {
            // Cleared on each poll so dots found in an earlier pass are not counted twice; the
            // wait ends when exactly one dot is marked.
            marked.clear();
            markedDays(home.findViewById(R.id.weekViewPager), marked);
            return marked.size() == 1;
        });
        // The dot's parent holds the day's dateTime label.
        assertEquals(today, ((TextView) ((View) marked.get(0).getParent()).findViewById(R.id.dateTime)).getText().toString());
    }

    private static void markedDays(View view, List<View> marked) {
        // A dot counts as a mark only while it is selected; the walk recurses through every child
        // of each ViewGroup.
        if (view.getId() == R.id.dotView && view.isSelected()) {
            marked.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            markedDays(((ViewGroup) view).getChildAt(i), marked);
        }
    }

    /** A listed meeting's join button routes to the join screen, a tap on it to its details */
    @Test
    public void listedMeetingJoinsOrOpensItsDetails() throws Exception {
        logIn();
        long now = System.currentTimeMillis();
        // A password containing & and + checks that it reaches the join intent unchanged.
        ScheduleApi.Meeting m = server.schedule().schedule(ann(), "Sync", now, now + HOUR / 2, "65&4+21");
        MainActivity home = open(MainActivity.class, routed("home"));
        await(() -> shows(home, "Sync") != null);
        // The first row of today's list, the only meeting scheduled.
        View row = ((RecyclerView) home.findViewById(R.id.todayCalendarList)).getChildAt(0);
        row.findViewById(R.id.btnJoinMeeting).performClick();
        Intent join = awaitStarted(MeetingJoinActivity.class);
        assertEquals(m.code, join.getStringExtra("code"));
        assertEquals("65&4+21", join.getStringExtra("password"));
        // Clicking the row itself, not its button, opens the details with the meeting as a
        // serialized CalendarItem.
        row.performClick();
        Intent info = awaitStarted(MeetingInfoActivity.class);
        assertEquals("Sync", ((CalendarItem) info.getSerializableExtra("detail")).subject);
    }

    /** A logged-in user joins by code: /meeting/join, then the meeting room opens */
    @Test
    public void loggedInUserJoinsByCode() throws Exception {
        logIn();
        long now = System.currentTimeMillis();
        ScheduleApi.Meeting m = server.schedule().schedule(ann(), "Review", now, now + HOUR, "123456");
        // Code and password reach the join screen as query parameters of the route.
        MeetingJoinActivity join = open(MeetingJoinActivity.class, routed("meeting/join?code=" + m.code + "&password=123456"));
        join.findViewById(R.id.btnJoinMeeting).performClick();
        awaitStarted(VideoMeetingDetailActivity.class);
        // Reads the fields of the most recent /meeting/join request the server received.
        StubServer.Call call = server.lastRequest("/meeting/join");
        assertEquals(m.code, call.field("meetingCode"));
        assertEquals("123456", call.field("password"));
        // The join registered the logged-in user as the meeting's first member, under that user's
        // nickname.
        assertEquals("Ann", m.members.get(0).nickName);
    }

    /** A wrong password is refused with the server's message */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        logIn();
        long now = System.currentTimeMillis();
        ScheduleApi.Meeting m = server.schedule().schedule(ann(), "Review", now, now + HOUR, "123456");
        MeetingJoinActivity join = open(MeetingJoinActivity.class, routed("meeting/join?code=" + m.code + "&password=999999"));
        join.findViewById(R.id.btnJoinMeeting).performClick();
        await(() -> "Wrong meeting password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused join adds no member.
        assertTrue(m.members.isEmpty());
    }

    /**
     * A guest needs a nine-digit code and a name without emoji, then is sent to login with the
     * link parked; after login the home screen replays it and the join screen joins by itself
     */
    @Test
    public void guestIsSentToLoginAndJoinsAfterIt() throws Exception {
        agree();
        // The meeting belongs to a newly created user, and the app stays logged out after agree.
        Store.User bob = server.store().newUser(server.store().defaultTenant());
        long now = System.currentTimeMillis();
        ScheduleApi.Meeting m = server.schedule().schedule(bob, "Kickoff", now, now + HOUR, "");
        // The request count taken here shows, at the check further down, that the guest steps send
        // nothing to the server.
        int before = server.requests().size();
        MeetingJoinActivity join = open(MeetingJoinActivity.class, routed("meeting/join"));
        View button = join.findViewById(R.id.btnJoinMeeting);
        ((EditText) join.findViewById(R.id.editUserName)).setText("Bob\uD83D\uDE00");
        ((EditText) join.findViewById(R.id.editMeetingCode)).setText(m.code.substring(1));
        assertFalse(button.isEnabled());
        ((EditText) join.findViewById(R.id.editMeetingCode)).setText(m.code);
        assertTrue(button.isEnabled());
        button.performClick();
        // The emoji check runs on click, not when the button is enabled, so a valid code alone
        // enables it.
        assertEquals("Emoji are not supported", ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(R.id.editUserName)).setText("Bob");
        button.performClick();
        assertEquals(LoginInternalActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Sent to login with the request count unchanged, so no join request was made.
        assertEquals(before, server.requests().size());

        logIn();
        // A new intent on the home screen after login makes it replay the parked link as a join
        // intent with rightnow set to "true".
        Robolectric.buildActivity(MainActivity.class, routed("home")).setup().newIntent(new Intent());
        Intent rejoin = awaitStarted(MeetingJoinActivity.class);
        assertEquals("true", rejoin.getStringExtra("rightnow"));
        open(MeetingJoinActivity.class, rejoin);
        awaitStarted(VideoMeetingDetailActivity.class);
        // The joined member takes the logged-in user's nickname, not the name typed as a guest.
        assertEquals("Ann", m.members.get(0).nickName);
    }

    /** "New meeting" on the home tab creates an instant meeting and joins it */
    @Test
    public void newMeetingFromHomeCreatesAndJoins() throws Exception {
        logIn();
        MainActivity home = open(MainActivity.class, routed("home"));
        // Clears earlier toasts so the null check below covers only this flow.
        ShadowToast.reset();
        shows(home, "New meeting").performClick();
        awaitStarted(VideoMeetingDetailActivity.class);
        // the loading dialog closes on joining, with no error shown
        await(() -> home.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        assertNull(ShadowToast.getTextOfLatestToast());
        StubServer.Call add = server.lastRequest("/schedule/addMeetingSchedule");
        // Type "0" is the instant meeting; its subject defaults to the user's nickname followed by
        // 's meeting.
        assertEquals("0", add.field("meetingType"));
        assertEquals("Ann's meeting", add.field("subject"));
        // Looks up the meeting by the code sent in the last join, which shows the meeting joined
        // is the one just created.
        ScheduleApi.Meeting m = server.schedule().meetingByCode(server.lastRequest("/meeting/join").field("meetingCode"));
        assertEquals("Ann's meeting", m.subject);
        assertEquals(1, m.members.size());
    }

    /** The create screen, opened by its Intent, starts a meeting with the typed subject */
    @Test
    public void createScreenStartsAMeetingWithItsSubject() throws Exception {
        logIn();
        MeetingCreateActivity create = open(MeetingCreateActivity.class, new Intent(app, MeetingCreateActivity.class));
        assertEquals("Ann's meeting", ((EditText) create.findViewById(R.id.editMeetingSubject)).getText().toString());
        ((EditText) create.findViewById(R.id.editMeetingSubject)).setText("Quick sync");
        create.findViewById(R.id.btnCreateMeeting).performClick();
        awaitStarted(VideoMeetingDetailActivity.class);
        // The create screen finishes itself once the room has started.
        await(create::isFinishing);
        assertEquals("Quick sync", server.schedule().meetingByCode(server.lastRequest("/meeting/join").field("meetingCode")).subject);
    }

    /** Scheduling a meeting, the success screen's copy and details */
    @Test
    public void scheduleMeetingThenSuccessScreen() throws Exception {
        logIn();
        MeetingScheduleOrModifyActivity schedule = open(MeetingScheduleOrModifyActivity.class, routed("meeting/schedule"));
        EditText subject = schedule.findViewById(R.id.layoutSubject).findViewById(R.id.itemEdit);
        assertEquals("Ann's meeting", subject.getText().toString());
        // An empty subject disables the schedule button.
        subject.setText("");
        assertFalse(schedule.findViewById(R.id.btnSchedule).isEnabled());
        subject.setText("Planning");
        // a start two days on, past the end: the end moves to half an hour after it
        long now = System.currentTimeMillis();
        schedule.findViewById(R.id.layoutStartTime).findViewById(R.id.itemClickArea).performClick();
        ((WheelView) schedule.findViewById(R.id.wv_first_selector)).setCurrentItem(2);
        schedule.findViewById(R.id.btn_done).performClick();
        schedule.findViewById(R.id.btnSchedule).performClick();
        Intent success = awaitStarted(MeetingScheduleSuccessActivity.class);
        ScheduleApi.Meeting m = server.schedule().meetingByCode(((CalendarItem) success.getSerializableExtra("detail")).meetingInfo.meetingCode);
        assertEquals("Planning", m.subject);
        // The end was moved to exactly 30 minutes after the new start, 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, m.endDate - m.beginDate);
        assertTrue(Math.abs(m.beginDate - now - 48 * HOUR) < HOUR);
        // The scheduled meeting carries a six-digit numeric password, though none was typed.
        assertTrue(m.password.matches("[0-9]{6}"));

        MeetingScheduleSuccessActivity done = open(MeetingScheduleSuccessActivity.class, success);
        assertNotNull(shows(done, "Meeting ID: " + m.code));
        assertNotNull(shows(done, "Password: " + m.password));
        // Copies the meeting code to the clipboard.
        done.findViewById(R.id.actionCopyCode).performClick();
        assertEquals(m.code, clipboard());
        done.findViewById(R.id.btnViewDetail).performClick();
        Intent info = nextStarted();
        assertEquals(MeetingInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(m.code, ((CalendarItem) info.getSerializableExtra("detail")).meetingInfo.meetingCode);
    }

    /** Editing a meeting's subject and time zone saves it and opens its details */
    @Test
    public void editMeetingSavesSubjectAndTimeZone() throws Exception {
        logIn();
        long start = System.currentTimeMillis() + HOUR;
        ScheduleApi.Meeting m = server.schedule().schedule(ann(), "Draft", start, start + HOUR, "123456");
        // Passing an existing meeting as the detail extra opens the schedule route in edit mode.
        Intent edit = routed("meeting/schedule").putExtra("detail", item(m));
        MeetingScheduleOrModifyActivity schedule = open(MeetingScheduleOrModifyActivity.class, edit);
        ((EditText) schedule.findViewById(R.id.layoutSubject).findViewById(R.id.itemEdit)).setText("Final");
        schedule.findViewById(R.id.layoutTimeZone).findViewById(R.id.itemClickArea).performClick();
        // The zone picker is started for a result; the test hands it back directly with Tokyo
        // chosen.
        Intent pick = shadowOf(schedule).getNextStartedActivityForResult().intent;
        assertEquals(TimeZoneSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(schedule).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selectZone", TimeZone.getTimeZone("Asia/Tokyo")));
        // Zones are labelled by GMT offset and city, e.g. "(GMT+09:00) Tokyo".
        assertNotNull(shows(schedule, "(GMT+09:00) Tokyo"));
        schedule.findViewById(R.id.btnSchedule).performClick();
        Intent info = awaitStarted(MeetingInfoActivity.class);
        assertEquals("Final", ((CalendarItem) info.getSerializableExtra("detail")).subject);
        assertEquals("Final", m.subject);
        assertEquals("Asia/Tokyo", m.timeZone);
        // Integer division by 60000 compares whole minutes, so the saved start matches the
        // original to the minute despite the zone change; e.g. 90,500 ms and 119,999 ms both give
        // minute 1.
        assertEquals(start / 60000, m.beginDate / 60000);
    }

    /** The owner sees the details, copies the code and cancels the meeting */
    @Test
    public void ownerCancelsMeetingFromItsDetails() throws Exception {
        logIn();
        long now = System.currentTimeMillis();
        ScheduleApi.Meeting m = server.schedule().schedule(ann(), "Budget", now + HOUR, now + 2 * HOUR, "");
        Intent intent = routed("meeting/info").putExtra("detail", item(m));
        MeetingInfoActivity info = open(MeetingInfoActivity.class, intent);
        assertNotNull(shows(info, "Budget"));
        // With an empty password the password group is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.passwordGroup).getVisibility());
        info.findViewById(R.id.txtActionMeetingCode).performClick();
        assertEquals(m.code, clipboard());
        info.findViewById(R.id.btnCancelMeeting).performClick();
        // Idled so the confirm dialog fragment is committed before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("cancel_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        // The cancelled meeting no longer exists on the server.
        assertNull(server.schedule().meetingByCode(m.code));
    }

    /** A meeting of another organizer can be joined but not cancelled */
    @Test
    public void detailsJoinRoutesWithCodeAndPassword() throws Exception {
        logIn();
        Store.User bob = server.store().newUser(server.store().defaultTenant());
        long now = System.currentTimeMillis();
        ScheduleApi.Meeting m = server.schedule().schedule(bob, "Demo", now, now + HOUR, "77&8+88");
        MeetingInfoActivity info = open(MeetingInfoActivity.class, routed("meeting/info").putExtra("detail", item(m)));
        // The cancel button is hidden when the meeting belongs to another user.
        assertEquals(View.GONE, info.findViewById(R.id.btnCancelMeeting).getVisibility());
        info.findViewById(R.id.btnJoinMeeting).performClick();
        Intent join = nextStarted();
        assertEquals(MeetingJoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(m.code, join.getStringExtra("code"));
        assertEquals("77&8+88", join.getStringExtra("password"));
    }

    /** Picking a zone returns it and keeps it among the recent ones */
    @Test
    public void timeZonePickReturnsTheZoneAndStoresItAsRecent() throws Exception {
        agree();
        // UTC is preselected through the same extra that the result comes back in.
        Intent intent = new Intent(app, TimeZoneSelectActivity.class).putExtra("selectZone", TimeZone.getTimeZone("UTC"));
        TimeZoneSelectActivity select = open(TimeZoneSelectActivity.class, intent);
        await(() -> shows(select, "(GMT-11:00) Midway Island") != null);
        ((View) shows(select, "(GMT-11:00) Midway Island").getParent()).performClick();
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("Pacific/Midway", ((TimeZone) result.getSerializableExtra("selectZone")).getID());
        // The pick is stored in primary storage under recentTimeZoneIds.
        String recent = StorageManager.getInstance(app).getPrimaryStorage().getString("recentTimeZoneIds", null);
        assertTrue(recent, recent.contains("Pacific/Midway"));
    }

    /** The meeting bundle's lazy start preloads the time zones */
    @Test
    public void meetingBundlePreloadsTimeZones() throws Exception {
        // Reflection clears the static cache, so the next lookup cannot be served from an earlier
        // load.
        Field zones = TimeZoneHelper.class.getDeclaredField("timeZoneHashMaps");
        zones.setAccessible(true);
        ((Map<?, ?>) zones.get(null)).clear();
        // With the cache empty, the helper returns Java's own display name for the zone.
        assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(), TimeZoneHelper.getDisplayName("Asia/Tokyo"));
        // Advancing the main looper by 600 ms lets posted work run, after which the cached
        // "(GMT+09:00) Tokyo" form is returned.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> "(GMT+09:00) Tokyo".equals(TimeZoneHelper.getDisplayName("Asia/Tokyo")));
    }
}
