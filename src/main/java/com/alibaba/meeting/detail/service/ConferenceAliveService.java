/*
 * A started service that keeps a foreground notification up while a meeting runs. startIntent
 * builds an intent that carries the meeting name. onStartCommand turns that intent into
 * startForeground, using the notification from MeetingNotificationUtils under its fixed id. An
 * intent with the stop action, built by stopIntent, makes the service leave the foreground and
 * stop itself. Any exception in this path is logged, not rethrown, and the service refuses
 * binding.
 */
package com.alibaba.meeting.detail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.support.annotation.Nullable;

import com.alibaba.meeting.detail.utils.MeetingNotificationUtils;
import com.obravex.baseutil.Platform;

public class ConferenceAliveService extends Service {

    //获取视频会议的名称
    private static final String EXTRA_MEETING_NAME = "extraMeetingName";
    /**
     * Action used only to tell a stop request apart from a start request; any other action is
     * treated as a start.
     */
    private static final String STOP_ACTION = "ConferenceAliveService.ACTION.STOP";

    public ConferenceAliveService() {
    }

    public static Intent startIntent(String meetingName) {
        Intent intent = new Intent(Platform.getContext(), ConferenceAliveService.class);
        intent.putExtra(EXTRA_MEETING_NAME, meetingName);
        return intent;
    }

    public static Intent stopIntent() {
        Intent intent = new Intent(Platform.getContext(), ConferenceAliveService.class);
        intent.setAction(STOP_ACTION);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, which the system can pass when it restarts a sticky service, throws
            // here; the catch below handles it.
            if (STOP_ACTION.equals(intent.getAction())) {
                stopForeground(true);
                stopSelf();
            } else {
                String meetingName = intent.getStringExtra(EXTRA_MEETING_NAME);
                // The same notification id is used every time, so each later start replaces the
                // existing meeting notification rather than adding another.
                startForeground(MeetingNotificationUtils.MEETING_NOTIFICATION_ID,
                        MeetingNotificationUtils.showMeetingNotification(meetingName));
            }

        } catch (Exception e) {
            Log.e("ConferenceAliveService", "onStartCommand failed", e);
        }

        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Also removes the notification when the service is destroyed without ever receiving the
        // stop action.
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
