/*
 * Drives the meeting SDK through a real join against the test server's meeting API, then checks
 * both what the SDK reports to its callback and what the server recorded. Each test starts with
 * join. It grants the audio and camera permissions and fakes a phone with a front camera. It then
 * opens a meeting, admits the host and joins through the manager singleton, waiting until the
 * callback reports either a join or an error. Calls collects callbacks that arrive on SDK threads,
 * and the tests poll it with await. After each test, leave quits the meeting if the singleton
 * still reports it as joined.
 */
package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.gson.JsonObject;
import com.obravex.meeting.api.AMSDKChatMessage;
import com.obravex.meeting.api.AMSDKErrorCode;
import com.obravex.meeting.api.AMSDKFinishCode;
import com.obravex.meeting.api.AMSDKMeetingCallBack;
import com.obravex.meeting.api.AMSDKMeetingConfig;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.meeting.api.AMSDKMeetingStatus;
import com.obravex.meeting.api.member.AMSDKClientListEvent;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.member.AMSDKStatusEvent;
import com.obravex.meeting.api.device.AMSDKDeviceManager;
import com.obravex.meeting.api.render.AMSDKEglBase;
import com.obravex.meeting.api.render.AMSDKRendererEvents;
import com.obravex.meeting.api.render.AMSDKSurfaceRenderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.MeetingApi;
import stubserver.MeetingPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meeting SDK as the room uses it: a join by config map with a callback, against the stand-in meeting servers. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSdkTest extends AppTestBase {

    /** What the SDK told its caller. */
    static final class Calls implements AMSDKMeetingCallBack {
        /**
         * Written on SDK callback threads and read by the polling test thread; volatile makes each
         * write visible to that thread.
         */
        volatile boolean joined;
        volatile AMSDKFinishCode finished;
        volatile String error;
        /**
         * Copy-on-write lists let callbacks append while await iterates them; each entry is the
         * sender's name, a colon and a space, then the text.
         */
        final List<String> chats = new CopyOnWriteArrayList<>();
        final List<Boolean> muteRequests = new CopyOnWriteArrayList<>();

        @Override public void onMeetingStatusChange(AMSDKMeetingStatus status) { }
        @Override public void onMeetingFinish(AMSDKFinishCode code, String reason) { finished = code; }
        @Override public void onMeetingJoined() { joined = true; }
        @Override public void onChatMessage(AMSDKChatMessage msg, AMSDKMeetingClient client) { chats.add(client.getName() + ": " + msg.getText()); }
        /**
         * Code and reason are joined by a space; join treats any non-null value as a failed join.
         */
        @Override public void onError(AMSDKErrorCode code, String reason) { error = code + " " + reason; }
        @Override public void onChannelMessage(String msg) { }
        @Override public void onWhistlingNoiseStatusChange() { }
        @Override public void onReceiveAudioMute(AMSDKMeetingClient requester, boolean mute) { muteRequests.add(mute); }
        @Override public void onStreamStatusChange(AMSDKMeetingClient client, boolean streamActive) { }
        @Override public void onClientListChange(List<? extends AMSDKMeetingClient> list, AMSDKClientListEvent event) { }
        @Override public void onClientStatusChange(AMSDKMeetingClient client, AMSDKStatusEvent event) { }
    }

    /**
     * The cast keeps Math.random() * 800000000 below 800000000, so codes run from 100000000 to
     * 899999999, always nine digits; the random UUID keeps each meeting distinct.
     */
    static MeetingApi.Meeting newMeeting(String masterUserId) {
        String code = String.valueOf(100000000 + (int) (Math.random() * 800000000));
        return server.meeting().open(UUID.randomUUID().toString(), code, "Weekly sync", masterUserId);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MeetingApi api = server.meeting();
    private final Calls calls = new Calls();
    /**
     * This one instance goes both into the join config and into render views, so the SDK and the
     * views use the same EGL base.
     */
    private final AMSDKEglBase eglBase = new AMSDKEglBase();
    private MeetingApi.Meeting meeting;
    private AMSDKMeetingManager manager;
    private String ann;

    /** Ann (user 1001, the host) joins a new meeting by config map with a callback, as the room does. */
    private void join() throws Exception {
        // Granted before joining, since the test at the top checks that audio and video were
        // published.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // a phone: an earpiece beside the speaker, and a front camera
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera index 0 as front-facing.
        ShadowCamera.addCameraInfo(0, front);
        meeting = newMeeting("1001");
        // The member UUID returned here is passed to the join config and later used as the key
        // into meeting.member.
        ann = api.admit(meeting.uuid, "1001", "Ann");
        manager = AMSDKMeetingManager.getInstance();
        manager.joinMeeting(new AMSDKMeetingConfig.Builder(app, meeting.uuid).withMeetingToken(meeting.token)
                .withMeetingDomain(api.domain()).withMemberUuid(ann).withClientAppId(api.appId())
                .withEglBase(eglBase).withUserId("1001").withUserName("Ann").build(), calls);
        // Stops on either outcome, so a refused join fails the assertion below instead of running
        // until await times out.
        await(() -> calls.joined || calls.error != null);
        assertEquals(null, calls.error);
    }

    @After
    public void leave() {
        // Leaves only from the joined status; a test that failed inside join may leave the manager
        // in another status.
        if (manager != null && manager.getStatus() == AMSDKMeetingStatus.STATUS_JOINED) manager.leaveMeeting();
    }

    /** Join, member list, chat, mute, unmute request, end for all */
    @Test
    public void twoClientsSeeEachOtherChatMuteAndTheHostEndsTheMeeting() throws Exception {
        join();
        String bob = api.admit(meeting.uuid, "1002", "Bob");
        // The host flag holds because the meeting was opened with master 1001, the same user id
        // the config joins with.
        assertTrue(manager.getPublisherClient().isMaster());
        // The media layer registered, negotiated and published Ann's stream (audio and video) to the media server
        assertTrue(meeting.member(ann).published && meeting.member(ann).video);

        try (MeetingPeer peer = new MeetingPeer(api, meeting, bob)) {
            // The list reaches two once the peer connects as the second admitted member.
            await(() -> manager.getOnlineClients().size() == 2);
            assertEquals("Bob", manager.getClient(bob).getName());

            peer.chat("Hello Ann");
            await(() -> calls.chats.contains("Bob: Hello Ann"));
            AMSDKChatMessage msg = new AMSDKChatMessage();
            msg.setText("Hi Bob");
            manager.sendChatMessage(msg, null);
            // Waits for the server event whose text and origin member UUID match, which proves the
            // chat went out under the host's member UUID.
            peer.awaitEvent(200, e -> "Hi Bob".equals(e.get("text").getAsString()) && ann.equals(e.get("originMemberUUID").getAsString()));

            // A mute sent by another member turns the host's audio off with no local call.
            peer.mute(ann, true);
            await(() -> !manager.getPublisherClient().isAudioOn());
            // An unmute request reaches the SDK only as onReceiveAudioMute with false; the test
            // checks that callback and nothing else.
            peer.askMute(ann, false);
            await(() -> calls.muteRequests.contains(false));
            manager.getClient(bob).muteAudio(true, null);
            // The peer receives a call-state event for its own member UUID, with mute set to 1.
            JsonObject muted = peer.awaitEvent(3, e -> bob.equals(e.get("memberUUID").getAsString()));
            assertEquals(1, muted.getAsJsonObject("callState").get("mute").getAsInt());
            assertFalse(meeting.finished);

            manager.finishMeeting();
            // Any event reaching the peer after finishMeeting ends the wait; only then is the
            // server's finished flag checked.
            peer.awaitEvent(25, e -> true);
            assertTrue(meeting.finished);
        }
    }

    /** The device manager switches the speaker and turns the camera off, which the others hear of */
    @Test
    public void deviceManagerControlsSpeakerAndCamera() throws Exception {
        join();
        AMSDKDeviceManager devices = AMSDKDeviceManager.getInstance(app);
        devices.enableSpeaker(false);
        assertFalse(devices.isSpeakerEnabled());
        devices.enableSpeaker(true);
        assertTrue(devices.isSpeakerEnabled());
        // Turning the camera off reaches the server as videoMuted on the host's member record.
        devices.enableCamera(false);
        await(() -> meeting.member(ann).videoMuted);
        assertFalse(manager.getPublisherClient().isVideoOn());
    }

    /** A render view bound to a member shows its video */
    @Test
    public void renderViewShowsThePublishersVideo() throws Exception {
        join();
        // Atomic because onFirstFrameRendered may run off the test thread.
        AtomicInteger frames = new AtomicInteger();
        AMSDKSurfaceRenderView view = new AMSDKSurfaceRenderView(app);
        view.init(eglBase, new AMSDKRendererEvents() {
            @Override public void onFirstFrameRendered() { frames.incrementAndGet(); }
            @Override public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) { }
        });
        manager.getPublisherClient().addRenderView(view);
        await(() -> frames.get() > 0);
        // Unbound from the publisher before release, so the SDK does not hold a released view.
        manager.getPublisherClient().removeRenderView(view);
        view.release();
        assertTrue(view.isReleased());
    }
}
