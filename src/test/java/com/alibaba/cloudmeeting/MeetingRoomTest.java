package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.meeting.AliMeetingException;
import com.alibaba.meeting.AliMeetingJoinConfig;
import com.alibaba.meeting.AliMeetingUIManager;
import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.VideoMeetingDetailActivity;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.alibaba.meeting.detail.service.ConferenceAliveService;
import com.obravex.baseutil.Platform;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.thanosapiservice.user.IUserService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import stubserver.MeetingApi;
import stubserver.MeetingPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The meeting room: a logged-in user joins a meeting on the stand-in meeting servers; a second client is played by MeetingPeer. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private MeetingApi.Meeting meeting;
    private String ann;
    private ActivityController<VideoMeetingDetailActivity> room;
    private MeetingPeer bob;

    @After
    public void leave() {
        if (bob != null) bob.close();
        AMSDKMeetingManager manager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
        if (manager != null) manager.leaveMeeting();
    }

    /** Ann (the host) joins as the app joins by code: AliMeetingUIManager.joinMeeting with the meeting's detail. */
    private VideoMeetingDetailActivity join() throws Exception {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String account = BundlePlatform.getBundleContext().getGlobalService(IUserService.class).getUserAccount();
        MeetingApi api = server.meeting();
        meeting = api.open(UUID.randomUUID().toString(), String.valueOf(100000000 + (int) (Math.random() * 800000000)), "Weekly sync", account);
        ann = api.admit(meeting.uuid, account, "Ann");
        AliMeetingUIManager.joinMeeting(app, new AliMeetingJoinConfig.Builder().meetingCode(meeting.code).userId(account).userName("Ann")
                .meetingDetailConfig(api.appId(), meeting.token, api.domain(), meeting.code, meeting.uuid, ann, null)
                .securityTransport(!Platform.isDev()).builder());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !VideoMeetingDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        room = Robolectric.buildActivity(VideoMeetingDetailActivity.class, started).setup();
        VideoMeetingDetailActivity screen = room.get();
        await(() -> screen.findViewById(R.id.meeting_ongoing_view).isShown());
        return screen;
    }

    private MeetingPeer bobJoins(VideoMeetingDetailActivity screen) throws Exception {
        bob = new MeetingPeer(server.meeting(), meeting, server.meeting().admit(meeting.uuid, "2002", "Bob"));
        await(() -> "2".equals(((TextView) screen.findViewById(R.id.txtOnlineCount)).getText().toString()));
        return bob;
    }

    /** J57: a join needs the meeting's detail, from the config or from a data source */
    @Test
    public void joinWithoutMeetingDetailIsRefused() {
        AliMeetingUIManager.setMeetingDataSource(null);
        try {
            AliMeetingUIManager.joinMeeting(app, new AliMeetingJoinConfig.Builder().meetingCode("123456789").userId("1").builder());
            fail("joined without a meeting detail");
        } catch (AliMeetingException expected) {
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        }
    }

    /** J58 + J64: the room joins, shows the meeting and the second member, and keeps a foreground service while in it */
    @Test
    public void roomJoinsAndShowsTheOtherMember() throws Exception {
        VideoMeetingDetailActivity screen = join();
        assertTrue(((TextView) screen.findViewById(R.id.txtMeetingInfo)).getText().toString().contains(meeting.code));
        bobJoins(screen);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ConferenceAliveService.class.getName(), service.getComponent().getClassName());
    }
}
