/*
 * Robolectric tests drive the host-side live screens through the bundle router and a stub server:
 * each test seeds lives on the server, opens a screen from a route or a built Intent, taps views
 * by their visible text, and checks both the server's records and the next screen started. Setup
 * logs in, keeps the signed-in account so seeded lives can belong to that user, then drains the
 * started-activity queue so later reads see only what the test itself causes. The helpers share
 * one pattern: take the last Intent started, assert its target class, build that activity with
 * Robolectric and run the main looper. Teardown leaves the meeting if a live manager was created.
 */
package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.live.anchor.create.LiveCreateActivity;
import com.alibaba.live.anchor.detail.LiveAnchorActivity;
import com.alibaba.live.anchor.extra.LiveAnchorLoadingActivity;
import com.alibaba.live.anchor.extra.LiveEndedActivity;
import com.obravex.meeting.api.AMSDKMeetingStatus;
import com.obravex.scheduled.home.CloudLiveActivity;
import com.obravex.scheduled.schedule.LiveInfoActivity;
import com.obravex.scheduled.schedule.LiveScheduleOrModifyActivity;
import com.obravex.scheduled.schedule.LiveScheduleSuccessActivity;
import com.obravex.thanosapiservice.user.IUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.LiveApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live host side and scheduling: my lives, schedule/edit, success page, details. */
@RunWith(RobolectricTestRunner.class)
public class LiveHostTest extends AppTestBase {

    /**
     * The application whose shadow records every activity started through the router; routes and
     * hand-built Intents all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after logIn so it is the signed-in user's account; seeded lives use it as creator, and
     * tests expect it back as the creator of created lives.
     */
    private String account;

    @Before
    public void signIn() throws Exception {
        logIn();
        account = BundlePlatform.getBundleContext().getGlobalService(IUserService.class).getUserAccount();
        // Result discarded: this only empties the queue of activities started during login, so a
        // test's first lastStarted returns only what the test started.
        lastStarted();
    }

    @After
    public void leaveRoom() {
        // Skips the leave when no live manager exists, as in tests that never reach a host room.
        if (com.alibaba.live.anchor.core.LiveAnchorManager.INSTANCE.getLiveManager$cloudmeeting() != null) {
            com.alibaba.live.anchor.core.LiveAnchorManager.INSTANCE.getLiveManager$cloudmeeting().leaveMeeting();
        }
    }

    /** The activity the route opens, built from the Intent the router started. */
    private <T extends Activity> T open(String route, Class<T> screen) throws Exception {
        // The router reports whether it handled the route, so an unknown route fails here instead
        // of later on a null Intent.
        assertTrue(BundlePlatform.getBundleContext().router(app, route));
        // lastStarted returns the newest Intent, so if routing starts several activities, only the
        // final one is built.
        return start(lastStarted(), screen);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        // buildActivity creates the given class whatever the Intent names, so this assertion is
        // what proves the navigation really targeted screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the full create, start, resume and visible lifecycle with the Intent
        // attached.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work posted to the main looper during setup, so results posted back by the screen
        // are applied before the test reads its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent lastStarted() {
        // Keeps only the newest entry: if A then B were started, the loop returns B and leaves the
        // queue empty; it returns null when nothing was started.
        Intent next, last = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private static View find(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static void click(Activity activity, String text) throws Exception {
        // The text may appear only after a server reply, so the tap first waits for it to be
        // shown.
        await(() -> find(activity, text) != null);
        // Looked up again because the await condition's result is not kept.
        View view = find(activity, text);
        // Labels often sit inside a clickable row, so this climbs to the nearest ancestor with a
        // click listener; if none has one, it stops at the topmost View and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Applies the effects the click posted, such as dialogs or started activities.
        ShadowLooper.idleMainLooper();
    }

    private static EditText field(Activity activity, int rowId) {
        // Every form row reuses the same itemEdit id, so the row is found first; searching the
        // activity for itemEdit directly would return the first matching field in the tree.
        return activity.findViewById(rowId).findViewById(com.obravex.scheduled.R.id.itemEdit);
    }

    /** Mine tab's route opens Cloud Live, which lists my lives from the server; Schedule opens live/create, an own live's action live/anchor */
    @Test
    public void cloudLiveListsMyLives() throws Exception {
        // Owned by the signed-in account and starting an hour (3600_000 ms) from now; the second
        // live has another creator, so the list must leave it out.
        server.live().add(account, "Ann", "book", "Quarterly review", System.currentTimeMillis() + 3600_000L, null);
        server.live().add("someone-else", "Bob", "book", "Not mine", System.currentTimeMillis(), null);
        CloudLiveActivity home = open("live/index", CloudLiveActivity.class);
        await(() -> find(home, "Quarterly review") != null);
        assertNull(find(home, "Not mine"));
        assertNotNull(find(home, "Upcoming"));
        click(home, "Schedule");
        // The click only records the start; the Intent is read straight from the home activity's
        // shadow, not from the application queue.
        assertEquals(LiveScheduleOrModifyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, "Start live");
        assertEquals(LiveAnchorLoadingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Cloud Live row of a scheduled live shows its booking time */
    @Test
    public void cloudLiveRowShowsBookingTime() throws Exception {
        // One day (86400_000 ms) ahead, so the expected time string is built from this exact
        // value.
        long bookTime = System.currentTimeMillis() + 86400_000L;
        server.live().add(account, "Ann", "book", "Design review", bookTime, null);
        CloudLiveActivity home = open("live/index", CloudLiveActivity.class);
        await(() -> find(home, "Design review") != null);
        View row = find(home, "Design review");
        // Climbs to the row root so liveTimeTv is read from this live's row and not from another
        // row.
        while (row.getId() != com.obravex.scheduled.R.id.liveHomeItemRootView) {
            row = (View) row.getParent();
        }
        TextView time = row.findViewById(com.obravex.scheduled.R.id.liveTimeTv);
        // The expected text uses the same pattern and the default locale and time zone, so it
        // matches the row only if the screen formats the booking time the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(bookTime)), time.getText().toString());
    }

    /** A subject and start time scheduled create the live on the server and open the success page */
    @Test
    public void schedulingALiveCreatesIt() throws Exception {
        LiveScheduleOrModifyActivity schedule = open("live/create", LiveScheduleOrModifyActivity.class);
        field(schedule, com.obravex.scheduled.R.id.layoutSubject).setText("Product launch");
        field(schedule, com.obravex.scheduled.R.id.layoutEditPassword).setText("246810");
        click(schedule, "Schedule");
        // The create request finishes asynchronously, so the test waits for the server to hold a
        // live with this name before reading it.
        await(() -> server.live().lives().stream().anyMatch(l -> "Product launch".equals(l.name)));
        LiveApi.Live live = server.live().lives().stream().filter(l -> "Product launch".equals(l.name)).findFirst().get();
        assertEquals(account, live.creator);
        assertEquals("246810", live.password);
        // The success page is started as the form finishes, so the last started Intent is read
        // only after finishing.
        await(() -> schedule.isFinishing());
        LiveScheduleSuccessActivity success = start(lastStarted(), LiveScheduleSuccessActivity.class);
        assertNotNull(find(success, "Product launch"));
    }

    /** A subject with an emoji is refused before anything is sent */
    @Test
    public void emojiSubjectIsRefused() throws Exception {
        LiveScheduleOrModifyActivity schedule = open("live/create", LiveScheduleOrModifyActivity.class);
        // The escape pair is one UTF-16 surrogate pair, a single code point outside the Basic
        // Multilingual Plane.
        field(schedule, com.obravex.scheduled.R.id.layoutSubject).setText("Launch \uD83D\uDE80");
        // The request count before the tap, so only requests made by this tap are checked.
        int before = server.requests().size();
        click(schedule, "Schedule");
        assertEquals("The subject can't contain emoji", ShadowToast.getTextOfLatestToast());
        // The sublist starts at the saved count, leaving out requests made while logging in and
        // loading the screen.
        assertTrue(server.requests().subList(before, server.requests().size()).stream().noneMatch(c -> c.path.equals("/live/create")));
    }

    /** The success page copies the invitation and opens the details */
    @Test
    public void successPageCopiesInvitationAndOpensDetails() throws Exception {
        LiveScheduleOrModifyActivity schedule = open("live/create", LiveScheduleOrModifyActivity.class);
        field(schedule, com.obravex.scheduled.R.id.layoutSubject).setText("Town hall");
        field(schedule, com.obravex.scheduled.R.id.layoutEditPassword).setText("135790");
        click(schedule, "Schedule");
        await(() -> schedule.isFinishing());
        LiveScheduleSuccessActivity success = start(lastStarted(), LiveScheduleSuccessActivity.class);
        click(success, "Copy invitation");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the clip the copy action put on the system clipboard.
        String invitation = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The invitation text is the failure message, so a mismatch shows what was copied.
        assertTrue(invitation, invitation.contains("Town hall") && invitation.contains("135790"));
        click(success, "View details");
        LiveInfoActivity info = start(lastStarted(), LiveInfoActivity.class);
        await(() -> find(info, "Town hall") != null);
    }

    /** Details from the server; edit saves a new subject; delete removes the live */
    @Test
    public void detailsEditAndDelete() throws Exception {
        // Two hours (7200_000 ms) ahead with a password, so the details must show both the subject
        // and the password.
        LiveApi.Live live = server.live().add(account, "Ann", "book", "Team sync", System.currentTimeMillis() + 7200_000L, "112233");
        // Built from the route and given liveUUID directly, so the details screen loads this
        // seeded live.
        Intent intent = BundlePlatform.getBundleContext().getRouterIntent(app, "live/detail").putExtra("liveUUID", live.uuid);
        LiveInfoActivity info = start(intent, LiveInfoActivity.class);
        await(() -> find(info, "Team sync") != null && find(info, "112233") != null);

        click(info, "Edit");
        LiveScheduleOrModifyActivity edit = start(lastStarted(), LiveScheduleOrModifyActivity.class);
        field(edit, com.obravex.scheduled.R.id.layoutSubject).setText("Team sync moved");
        click(edit, "Save");
        // Polls the record returned by add, so the server must update that object in place when
        // the edit is saved.
        await(() -> "Team sync moved".equals(live.name));
        await(() -> edit.isFinishing());
        LiveInfoActivity again = start(lastStarted(), LiveInfoActivity.class);
        await(() -> find(again, "Team sync moved") != null);

        click(again, "Delete live");
        // The delete confirmation is found by its fragment tag; its positive button confirms.
        DialogFragment confirm = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("cancel_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passes only when the live is gone from the server and the details screen is closing.
        await(() -> server.live().live(live.uuid) == null && again.isFinishing());
    }

    /** The screen the loading page moved on to, with the Intent it was given. */
    private static Intent movedOn(Activity loading) throws Exception {
        // Waits for the loading page to finish, then reads from its own shadow, so the result is
        // the Intent that page started; null if it started none.
        await(() -> loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    /** An instant live is created on the server ("now", subject, password) and the host is sent on to the loading page */
    @Test
    public void instantLiveIsCreatedAndEntered() throws Exception {
        LiveCreateActivity create = open("live/instant", LiveCreateActivity.class);
        // Subject and password are read as the screen prefilled them, since the live on the server
        // must carry these values.
        String subject = ((EditText) create.findViewById(com.alibaba.live.anchor.R.id.editLiveSubject)).getText().toString();
        String password = ((EditText) create.findViewById(com.alibaba.live.anchor.R.id.editLivePassword)).getText().toString();
        assertEquals(6, password.length());
        create.findViewById(com.alibaba.live.anchor.R.id.btnCreateLive).performClick();
        await(() -> create.isFinishing());
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(LiveAnchorLoadingActivity.class.getName(), next.getComponent().getClassName());
        // The liveUUID extra of the next Intent names the live just created.
        LiveApi.Live live = server.live().live(next.getStringExtra("liveUUID"));
        assertEquals("now", live.type);
        assertEquals(account, live.creator);
        assertEquals(subject, live.name);
        assertEquals(password, live.password);
    }

    /** An emptied password no longer blocks Create once the password switch is off; the live has no password */
    @Test
    public void passwordSwitchOffEnablesCreate() throws Exception {
        LiveCreateActivity create = open("live/instant", LiveCreateActivity.class);
        View button = create.findViewById(com.alibaba.live.anchor.R.id.btnCreateLive);
        ((EditText) create.findViewById(com.alibaba.live.anchor.R.id.editLivePassword)).setText("");
        assertFalse(button.isEnabled());
        // Turning the switch off must enable Create even though the password stays empty.
        create.findViewById(com.alibaba.live.anchor.R.id.configSwitchPassword).performClick();
        assertTrue(button.isEnabled());
        button.performClick();
        await(() -> create.isFinishing());
        LiveApi.Live live = server.live().live(shadowOf(create).getNextStartedActivity().getStringExtra("liveUUID"));
        // A flag of 0 and no password mean the live was created without a password.
        assertEquals(0, live.passwordFlag);
        assertNull(live.password);
    }

    /** The host of a live enters through anchorJoin; a viewer goes to live/audience; an ended live shows the ended page */
    @Test
    public void loadingPageSendsEachUserOn() throws Exception {
        LiveApi.Live mine = server.live().add(account, "Ann", "now", "My stream", System.currentTimeMillis(), null);
        // Entered through the live/anchor route for a live the account owns; the room Intent must
        // carry the detail of this live.
        Intent toRoom = movedOn(start(BundlePlatform.getBundleContext().getRouterIntent(app, "live/anchor").putExtra("liveUUID", mine.uuid), LiveAnchorLoadingActivity.class));
        assertEquals(LiveAnchorActivity.class.getName(), toRoom.getComponent().getClassName());
        // The serialized detail extra must carry the meeting UUID the server gave this live.
        assertEquals(mine.meetingUuid, ((LiveDetailData) toRoom.getSerializableExtra("detail")).liveInfo.meetingUUID);

        LiveApi.Live other = server.live().add("someone-else", "Bob", "now", "Bob's stream", System.currentTimeMillis(), null);
        // A plain Intent to the loading page, so the choice of screen depends only on the live,
        // not on the route.
        Intent toAudience = movedOn(start(new Intent(app, LiveAnchorLoadingActivity.class).putExtra("liveUUID", other.uuid), LiveAnchorLoadingActivity.class));
        // Compared by component, because the audience screen is known here only through its route.
        assertEquals(BundlePlatform.getBundleContext().getRouterIntent(app, "live/audience").getComponent(), toAudience.getComponent());

        // The same owned live, now marked ended on the server, must lead to the ended page instead
        // of the room.
        mine.status = LiveApi.END;
        Intent toEnded = movedOn(start(new Intent(app, LiveAnchorLoadingActivity.class).putExtra("liveUUID", mine.uuid), LiveAnchorLoadingActivity.class));
        LiveEndedActivity ended = start(toEnded, LiveEndedActivity.class);
        assertNotNull(find(ended, "My stream"));

        // a live the server doesn't know: its error is shown and the page closes
        Activity unknown = start(BundlePlatform.getBundleContext().getRouterIntent(app, "live/anchor").putExtra("liveUUID", "no-such-live"), LiveAnchorLoadingActivity.class);
        // An unknown uuid must close the loading page and show the server's error.
        await(unknown::isFinishing);
        assertEquals("The live does not exist", ShadowToast.getTextOfLatestToast());
    }

    /** The host room joins the RTC room; Start starts the live on the server, ending it ends the live */
    @Test
    public void hostStartsAndEndsTheLive() throws Exception {
        // The room needs audio and camera permissions before it can join.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LiveApi.Live live = server.live().add(account, "Ann", "now", "Launch stream", System.currentTimeMillis(), "123456");
        Intent toRoom = movedOn(start(new Intent(app, LiveAnchorLoadingActivity.class).putExtra("liveUUID", live.uuid), LiveAnchorLoadingActivity.class));
        LiveAnchorActivity room = start(toRoom, LiveAnchorActivity.class);
        assertNotNull(find(room, "Password: 123456"));
        // a start the server refuses shows its error and gives the button back
        live.status = LiveApi.END;
        // Tapped while the server holds the live as ended, so the start request is refused.
        room.findViewById(com.alibaba.live.anchor.R.id.btnStartLive).performClick();
        // The button is disabled while the request runs; waiting for it to return shows the
        // failure was handled.
        await(() -> room.findViewById(com.alibaba.live.anchor.R.id.btnStartLive).isEnabled());
        assertEquals("The live has ended", ShadowToast.getTextOfLatestToast());
        // Back to NOTICE so the next start request is accepted.
        live.status = LiveApi.NOTICE;
        // a tap a moment later
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        room.findViewById(com.alibaba.live.anchor.R.id.btnStartLive).performClick();
        // The server record must reach ONGOING before the started layout is checked.
        await(() -> live.status == LiveApi.ONGOING);
        await(() -> room.findViewById(com.alibaba.live.anchor.R.id.liveStartedLayout).isShown());
        // The host must have joined the room through the live manager teardown later leaves.
        assertEquals(AMSDKMeetingStatus.STATUS_JOINED, com.alibaba.live.anchor.core.LiveAnchorManager.INSTANCE.getLiveManager$cloudmeeting().getStatus());

        // Back opens the leave confirmation instead of closing the room at once.
        room.onBackPressed();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("leave_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Choosing the negative button must end the live on the server and close the room.
        await(() -> live.status == LiveApi.END && room.isFinishing());
    }
}
