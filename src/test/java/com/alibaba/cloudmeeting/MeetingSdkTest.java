package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Application;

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
import com.obravex.meeting.api.render.AMSDKEglBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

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
        volatile boolean joined;
        volatile AMSDKFinishCode finished;
        volatile String error;
        final List<String> chats = new CopyOnWriteArrayList<>();
        final List<Boolean> muteRequests = new CopyOnWriteArrayList<>();

        @Override public void onMeetingStatusChange(AMSDKMeetingStatus status) { }
        @Override public void onMeetingFinish(AMSDKFinishCode code, String reason) { finished = code; }
        @Override public void onMeetingJoined() { joined = true; }
        @Override public void onChatMessage(AMSDKChatMessage msg, AMSDKMeetingClient client) { chats.add(client.getName() + ": " + msg.getText()); }
        @Override public void onError(AMSDKErrorCode code, String reason) { error = code + " " + reason; }
        @Override public void onChannelMessage(String msg) { }
        @Override public void onWhistlingNoiseStatusChange() { }
        @Override public void onReceiveAudioMute(AMSDKMeetingClient requester, boolean mute) { muteRequests.add(mute); }
        @Override public void onStreamStatusChange(AMSDKMeetingClient client, boolean streamActive) { }
        @Override public void onClientListChange(List<? extends AMSDKMeetingClient> list, AMSDKClientListEvent event) { }
        @Override public void onClientStatusChange(AMSDKMeetingClient client, AMSDKStatusEvent event) { }
    }

    static MeetingApi.Meeting newMeeting(String masterUserId) {
        String code = String.valueOf(100000000 + (int) (Math.random() * 800000000));
        return server.meeting().open(UUID.randomUUID().toString(), code, "Weekly sync", masterUserId);
    }

    @Test
    public void twoClientsSeeEachOtherChatMuteAndTheHostEndsTheMeeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MeetingApi api = server.meeting();
        MeetingApi.Meeting meeting = newMeeting("1001");
        String ann = api.admit(meeting.uuid, "1001", "Ann");
        String bob = api.admit(meeting.uuid, "1002", "Bob");

        Calls calls = new Calls();
        AMSDKMeetingManager manager = AMSDKMeetingManager.getInstance();
        manager.joinMeeting(new AMSDKMeetingConfig.Builder(app, meeting.uuid).withMeetingToken(meeting.token)
                .withMeetingDomain(api.domain()).withMemberUuid(ann).withClientAppId(api.appId())
                .withEglBase(new AMSDKEglBase()).withUserId("1001").withUserName("Ann").build(), calls);
        await(() -> calls.joined || calls.error != null);
        assertEquals(null, calls.error);
        assertTrue(manager.getPublisherClient().isMaster());

        try (MeetingPeer peer = new MeetingPeer(api, meeting, bob)) {
            await(() -> manager.getOnlineClients().size() == 2);
            assertEquals("Bob", manager.getClient(bob).getName());

            peer.chat("Hello Ann");
            await(() -> calls.chats.contains("Bob: Hello Ann"));
            AMSDKChatMessage msg = new AMSDKChatMessage();
            msg.setText("Hi Bob");
            manager.sendChatMessage(msg, null);
            peer.awaitEvent(200, e -> "Hi Bob".equals(e.get("text").getAsString()) && ann.equals(e.get("originMemberUUID").getAsString()));

            peer.mute(ann, true);
            await(() -> !manager.getPublisherClient().isAudioOn());
            peer.askMute(ann, false);
            await(() -> calls.muteRequests.contains(false));
            manager.getClient(bob).muteAudio(true, null);
            JsonObject muted = peer.awaitEvent(3, e -> bob.equals(e.get("memberUUID").getAsString()));
            assertEquals(1, muted.getAsJsonObject("callState").get("mute").getAsInt());
            assertFalse(meeting.finished);

            manager.finishMeeting();
            peer.awaitEvent(25, e -> true);
            assertTrue(meeting.finished);
        }
    }
}
