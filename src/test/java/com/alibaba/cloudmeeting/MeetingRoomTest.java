/*
 * Robolectric tests of the meeting room, with the server's meeting endpoints and a second member
 * played by MeetingPeer. join() logs in, schedules a meeting, routes meeting/join with its code,
 * taps join and builds VideoMeetingDetailActivity from the intent that starts. It then records the
 * server-side meeting and Ann's member id in fields the tests use. bobJoins admits a second
 * member, and the tests check what the room sent by searching that peer's received events. The
 * room, bob and screens fields hold everything leave() must close after each test. find and dialog
 * locate views by visible text and by dialog tag.
 */
package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.meeting.AliMeetingException;
import com.alibaba.meeting.AliMeetingJoinConfig;
import com.alibaba.meeting.AliMeetingUIManager;
import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.VideoMeetingDetailActivity;
import com.alibaba.meeting.detail.activity.member.MeetingMemberListActivity;
import com.alibaba.meeting.detail.activity.plugins.chat.MeetingChatActivity;
import com.alibaba.meeting.schedule.MeetingJoinActivity;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.alibaba.meeting.detail.service.ConferenceAliveService;
import com.alibaba.meeting.settings.MeetingSettingConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obravex.storage.StorageManager;
import com.obravex.thanosapiservice.user.IUserService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.MeetingApi;
import stubserver.MeetingPeer;
import stubserver.ScheduleApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The meeting room: a logged-in user joins a meeting on the stand-in meeting servers; a second client is played by MeetingPeer. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by joinScreenStartsTheRoom: the meeting as scheduled, with its code, uuid and member
     * list.
     */
    private ScheduleApi.Meeting scheduled;
    /**
     * Set by join: the server's live view of the meeting, whose members' mute flags the tests
     * read.
     */
    private MeetingApi.Meeting meeting;
    /**
     * Member uuid of the first scheduled member. join checks that this member is named "Ann".
     */
    private String ann;
    private ActivityController<VideoMeetingDetailActivity> room;
    private MeetingPeer bob;
    /**
     * Screens opened by open() are added at the front, so leave() destroys the most recently
     * opened screen first.
     */
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /** The room closes as the system closes it (it leaves the meeting and drops its receivers). */
    @After
    public void leave() {
        // Each field is null-checked because tests that never join or never admit a second member
        // leave it unset.
        if (bob != null) bob.close();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (room != null) room.pause().stop().destroy();
    }

    /** Ann logs in, schedules a meeting and joins it by code from the join screen: /meeting/join, then the room. */
    private VideoMeetingDetailActivity join() throws Exception {
        Intent started = joinScreenStartsTheRoom();
        // Microphone and camera are granted before the room is built.
        // roomTurnsWhileAskingForPermissions skips this step and the room stays on its initial
        // view.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        room = Robolectric.buildActivity(VideoMeetingDetailActivity.class, started).setup();
        VideoMeetingDetailActivity screen = room.get();
        // The ongoing view being shown marks a completed join.
        await(() -> screen.findViewById(R.id.meeting_ongoing_view).isShown());
        meeting = server.meeting().meeting(scheduled.uuid);
        ann = scheduled.members.get(0).memberUuid;
        assertEquals("Ann", meeting.member(ann).name);
        return screen;
    }

    private Intent joinScreenStartsTheRoom() throws Exception {
        logIn();
        String account = BundlePlatform.getBundleContext().getGlobalService(IUserService.class).getUserAccount();
        long now = System.currentTimeMillis();
        // Schedules a one-hour meeting starting now for the logged-in account, with an empty last
        // argument.
        scheduled = server.schedule().schedule(server.store().user(account), "Weekly sync", now, now + 3600_000L, "");
        // The router returns true when it handles the meeting/join route, which starts the join
        // screen.
        assertTrue(BundlePlatform.getBundleContext().router(app, "meeting/join?code=" + scheduled.code));
        MeetingJoinActivity joinScreen = Robolectric.buildActivity(MeetingJoinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        joinScreen.findViewById(R.id.btnJoinMeeting).performClick();
        Intent[] started = new Intent[1];
        // Each poll takes one started intent and ignores any that is not the room. The array keeps
        // the match across calls of the lambda.
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && VideoMeetingDetailActivity.class.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    private MeetingPeer bobJoins(VideoMeetingDetailActivity screen) throws Exception {
        // Admits a member with id "2002" named "Bob" on the server, and wraps it as a peer that
        // records the events it receives.
        bob = new MeetingPeer(server.meeting(), meeting, server.meeting().admit(meeting.uuid, "2002", "Bob"));
        // The room's online count reading "2" shows it has seen the second member.
        await(() -> "2".equals(((TextView) screen.findViewById(R.id.txtOnlineCount)).getText().toString()));
        return bob;
    }

    /** The view showing exactly that text (or its clickable parent), or null. */
    private static View find(View view, String text) {
        // Returns the first match in depth-first order, climbing to the nearest clickable ancestor
        // so a click reaches the row or button. If no ancestor is clickable, the text view itself
        // is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog shown under that tag, once it is up. */
    private static View dialog(FragmentActivity activity, String tag) throws Exception {
        // Waits for both the fragment and its dialog, since the fragment can be added before its
        // dialog exists.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Uses the dialog window's decor view when the fragment has no content view of its own.
        return shown.getView() != null ? shown.getView() : shown.getDialog().getWindow().getDecorView();
    }

    /**
     * Builds the screen that `from` started, after checking its class, and records its controller
     * so leave() can close it.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        screens.add(0, screen);
        return screen.get();
    }

    /** A join needs the meeting's detail, from the config or from a data source */
    @Test
    public void joinWithoutMeetingDetailIsRefused() {
        // With no data source and a config carrying only a code and a user id, the join throws,
        // and the assertion in the catch shows no activity was started.
        AliMeetingUIManager.setMeetingDataSource(null);
        try {
            AliMeetingUIManager.joinMeeting(app, new AliMeetingJoinConfig.Builder().meetingCode("123456789").userId("1").builder());
            fail("joined without a meeting detail");
        } catch (AliMeetingException expected) {
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        }
    }

    /** A room started without its join config says so and closes */
    @Test
    public void roomWithoutAJoinConfigCloses() {
        // A room built from a bare intent has no join config. It shows the failure toast and
        // finishes during setup.
        room = Robolectric.buildActivity(VideoMeetingDetailActivity.class, new Intent(app, VideoMeetingDetailActivity.class)).setup();
        assertEquals(app.getString(R.string.conference_detail_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(room.get().isFinishing());
    }

    /** The phone turns while the room still asks for the microphone and camera: the room lays itself out for landscape and waits */
    @Test
    public void roomTurnsWhileAskingForPermissions() throws Exception {
        // No permissions are granted, so the room still waits on its initial view after the
        // landscape change and a second of looper time.
        room = Robolectric.buildActivity(VideoMeetingDetailActivity.class, joinScreenStartsTheRoom()).setup();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        room.configurationChange(landscape);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(room.get().findViewById(R.id.meeting_initial_view).isShown());
    }

    /** The room joins, shows the meeting and the second member; its microphone button mutes Ann for the others */
    @Test
    public void roomJoinsShowsTheOtherMemberAndMutes() throws Exception {
        VideoMeetingDetailActivity screen = join();
        // The meeting info text includes the meeting code.
        assertTrue(((TextView) screen.findViewById(R.id.txtMeetingInfo)).getText().toString().contains(meeting.code));
        MeetingPeer bob = bobJoins(screen);
        screen.findViewById(R.id.icActionAudio).performClick();
        // Bob must receive an event of kind 3 that marks Ann's mute state as 1, and the server
        // must record her as muted.
        await(() -> bob.event(3, e -> ann.equals(e.get("memberUUID").getAsString()) && e.getAsJsonObject("callState").get("mute").getAsInt() == 1) != null);
        assertTrue(meeting.member(ann).audioMuted);
        // The audio button's label then offers to unmute.
        await(() -> screen.getString(R.string.meeting_action_audio_unmute).equals(((TextView) screen.findViewById(R.id.txtActionAudio)).getText().toString()));
    }

    /** While in the room a foreground service shows the meeting in an ongoing notification; leaving stops it and the meeting channel stays closed */
    @Test
    public void keepAliveServiceRunsWhileInTheRoom() throws Exception {
        join();
        // join's room starts the keep-alive service. Robolectric does not run started services
        // itself, so the test builds it from that intent and runs its start command.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ConferenceAliveService.class.getName(), start.getComponent().getClassName());
        ConferenceAliveService service = Robolectric.buildService(ConferenceAliveService.class, start).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses the "meeting_channel" channel and shows the meeting's
        // title.
        assertEquals("meeting_channel", shown.getChannelId());
        assertTrue(shadowOf(shown).getContentText().toString().contains("Weekly sync"));
        room.pause().stop().destroy();
        // Cleared so leave() does not destroy the room a second time.
        room = null;
        // Counts sockets opened so far. A further second of running after leaving must open no new
        // meeting connection.
        int sockets = server.meeting().socketsOpened();
        runFor(1000);
        assertEquals(sockets, server.meeting().socketsOpened());
        // Leaving also sends the service an intent carrying the stop action.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ConferenceAliveService.class.getName(), stop.getComponent().getClassName());
        assertEquals("ConferenceAliveService.ACTION.STOP", stop.getAction());
    }

    /** The host mutes the other member from the member list */
    @Test
    public void hostMutesAMemberFromTheMemberList() throws Exception {
        VideoMeetingDetailActivity screen = join();
        MeetingPeer bob = bobJoins(screen);
        screen.findViewById(R.id.btnMemberList).performClick();
        MeetingMemberListActivity members = open(screen, MeetingMemberListActivity.class);
        await(() -> find(members.findViewById(R.id.memberList), "Bob") != null);
        find(members.findViewById(R.id.memberList), "Bob").performClick();
        // The tag "memeber_menu" and the resource name member_menu_mute_hime are used exactly as
        // the app defines them.
        find(dialog(members, "memeber_menu"), members.getString(R.string.member_menu_mute_hime)).performClick();
        // The mute applies to Bob's member id. Bob receives the kind-3 event, and the server
        // records him as muted.
        await(() -> bob.event(3, e -> bob.memberUuid.equals(e.get("memberUUID").getAsString()) && e.getAsJsonObject("callState").get("mute").getAsInt() == 1) != null);
        assertTrue(meeting.member(bob.memberUuid).audioMuted);
    }

    /** Chat messages go both ways */
    @Test
    public void chatWithTheOtherMember() throws Exception {
        VideoMeetingDetailActivity screen = join();
        MeetingPeer bob = bobJoins(screen);
        screen.findViewById(R.id.actionLayoutChat).performClick();
        MeetingChatActivity chat = open(screen, MeetingChatActivity.class);
        ((EditText) chat.findViewById(R.id.editMessage)).setText("Hello Bob");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // Ann's message reaches Bob as a kind-200 event carrying the text. Bob's reply must then
        // show up in the chat list.
        await(() -> bob.event(200, e -> "Hello Bob".equals(e.get("text").getAsString())) != null);
        bob.chat("Hi Ann");
        await(() -> find(chat.findViewById(R.id.chatList), "Hi Ann") != null);
        assertTrue(find(chat.findViewById(R.id.chatList), "Hello Bob") != null);
    }

    /** The invite sheet copies the meeting code; an emoji from the emoji sheet reaches the others */
    @Test
    public void inviteSheetCopiesTheCodeAndEmojiReachesTheOthers() throws Exception {
        VideoMeetingDetailActivity screen = join();
        screen.findViewById(R.id.btnInviteUser).performClick();
        dialog(screen, "invite_sheet").findViewById(R.id.btnCopyCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the meeting code on the clipboard.
        assertEquals(meeting.code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MeetingPeer bob = bobJoins(screen);
        screen.findViewById(R.id.actionLayoutEmoji).performClick();
        dialog(screen, "emoji_dialog").findViewById(R.id.emojiLike).performClick();
        // The emoji reaches Bob as a kind-200 event of type "interact" whose origin is Ann.
        await(() -> bob.event(200, e -> "interact".equals(e.get("type").getAsString()) && ann.equals(e.get("originMemberUUID").getAsString())) != null);
    }

    /** The host ends the meeting for everyone */
    @Test
    public void hostEndsTheMeetingForAll() throws Exception {
        VideoMeetingDetailActivity screen = join();
        MeetingPeer bob = bobJoins(screen);
        screen.findViewById(R.id.icActionHangup).performClick();
        find(dialog(screen, "leave_fragment"), screen.getString(R.string.leave_meeting_finish)).performClick();
        // Any event of kind 25 reaching Bob counts as the end notice. The server meeting must be
        // finished and the room must close.
        await(() -> bob.event(25, e -> true) != null);
        assertTrue(meeting.finished);
        await(screen::isFinishing);
    }

    /** A member asks Ann to unmute; she agrees and her microphone opens */
    @Test
    public void unmuteRequestIsConfirmed() throws Exception {
        VideoMeetingDetailActivity screen = join();
        MeetingPeer bob = bobJoins(screen);
        // Bob mutes Ann first, and the room's publisher audio turns off before he asks her to
        // unmute.
        bob.mute(ann, true);
        await(() -> !AlilangMeetingManager.getInstance().getCurrentMeetingManager().getPublisherClient().isAudioOn());
        bob.askMute(ann, false);
        View confirm = dialog(screen, "unmute_confirm");
        // The confirm dialog names the asking member, formatted with "Bob".
        assertTrue(find(confirm, screen.getString(R.string.meeting_ask_unmute_alert_content, "Bob")) != null);
        find(confirm, screen.getString(R.string.meeting_ask_unmute_alert_confirm)).performClick();
        // Confirming sends Ann's mute state as 0, and the server clears her muted flag.
        await(() -> bob.event(3, e -> ann.equals(e.get("memberUUID").getAsString()) && e.getAsJsonObject("callState").get("mute").getAsInt() == 0) != null);
        assertFalse(meeting.member(ann).audioMuted);
    }

    /** With "Mute microphone" and "Turn off camera" on, Ann joins muted with her camera off; each tap flips the server, Bob's view, the toast and the label together */
    @Test
    public void roomJoinedWithTheDefaultsOn() throws Exception {
        // Both join defaults are stored in one transaction before join() reads them.
        StorageManager.getInstance(app).getPrimaryStorage().beginTransaction().putBoolean(MeetingSettingConfig.CONFIG_MUTE_AUDIO, true)
                .putBoolean(MeetingSettingConfig.CONFIG_CLOSE_CAMERA, true).endTransaction();
        VideoMeetingDetailActivity screen = join();
        TextView audio = screen.findViewById(R.id.txtActionAudio), camera = screen.findViewById(R.id.txtActionCamera);
        // The join is only complete here when the server shows audio and video muted, the
        // publisher's audio is off and the audio label offers to unmute.
        await(() -> meeting.member(ann).audioMuted && meeting.member(ann).videoMuted
                && !AlilangMeetingManager.getInstance().getCurrentMeetingManager().getPublisherClient().isAudioOn()
                && screen.getString(R.string.meeting_action_audio_unmute).contentEquals(audio.getText()));
        assertEquals(screen.getString(R.string.meeting_action_open_camera), camera.getText().toString());
        MeetingPeer bob = bobJoins(screen);
        boolean shownMuted = false;
        // Bob's kind-22 event carries a member list whose entries are JSON strings, each parsed
        // again. Ann counts as shown muted if any entry has her id with mute 1.
        for (JsonElement each : bob.awaitEvent(22, e -> true).getAsJsonArray("memberList")) {
            JsonObject member = JsonParser.parseString(each.getAsString()).getAsJsonObject();
            shownMuted |= ann.equals(member.get("memberUUID").getAsString()) && member.getAsJsonObject("callState").get("mute").getAsInt() == 1;
        }
        assertTrue(shownMuted);
        // Starting muted, the first tap unmutes and the second mutes again. The toast is checked
        // right after each click, and the server, Bob's event and the label are awaited together.
        for (boolean mute : new boolean[]{false, true}) {
            screen.findViewById(R.id.icActionAudio).performClick();
            assertEquals(screen.getString(mute ? R.string.conference_microphone_mute_tip : R.string.conference_microphone_unmute_tip,
                    screen.getString(R.string.conference_you)), ShadowToast.getTextOfLatestToast());
            await(() -> meeting.member(ann).audioMuted == mute && bob.event(3, e -> ann.equals(e.get("memberUUID").getAsString())
                    && e.getAsJsonObject("callState").get("mute").getAsInt() == (mute ? 1 : 0)) != null
                    && screen.getString(mute ? R.string.meeting_action_audio_unmute : R.string.meeting_action_audio_mute).contentEquals(audio.getText()));
        }
        // Starting with the camera off, the first tap turns it on and the label offers to close
        // it. The second tap turns it off again, checked through Bob's kind-8 event and its vmute
        // value.
        for (boolean off : new boolean[]{false, true}) {
            screen.findViewById(R.id.icActionCamera).performClick();
            await(() -> meeting.member(ann).videoMuted == off && bob.event(8, e -> ann.equals(e.get("memberUUID").getAsString())
                    && e.getAsJsonObject("callState").get("vmute").getAsInt() == (off ? 1 : 0)) != null
                    && screen.getString(off ? R.string.meeting_action_open_camera : R.string.meeting_action_close_camera).contentEquals(camera.getText()));
        }
    }
}
