/*
 * Builds the ongoing-meeting notification and reports whether ring notifications are enabled. On
 * API 26 and later, the static initializer creates the meeting channel when the class first loads,
 * so the channel exists before any notification is built against MEETING_CHANNEL_ID.
 * showMeetingNotification only builds and returns the Notification; ConferenceAliveService posts
 * it through startForeground. isRingNotificationEnabled checks the ring channel on API 26 and
 * later and the app-wide setting on older versions.
 */
package com.alibaba.meeting.detail.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.VideoMeetingDetailActivity;
import com.obravex.baseutil.Platform;

/**
 * 在会议进行中通知栏进行中的通知显示
 */

public class MeetingNotificationUtils {

    /**
     * Channel for the ongoing meeting notification; the static block below creates it.
     */
    public static final String MEETING_CHANNEL_ID = "meeting_channel";
    /**
     * Channel checked by isRingNotificationEnabled; nothing in this class creates it.
     */
    public static final String MEETING_RING_CHANNEL_ID = "meeting_ring_channel";
    /**
     * Fixed id, so a later notification with this id replaces the earlier one rather than
     * stacking.
     */
    public static final int MEETING_NOTIFICATION_ID = 0x10001; // 通知Id标识
    public static final int MEETING_RING_NOTIFY_ID = 0x10002;

    static {
        // Channels exist only from API 26; calling createNotificationChannel again with an
        // existing id does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) Platform.getContext().getSystemService(Context
                    .NOTIFICATION_SERVICE);

            String meetingName = Platform.getContext().getString(R.string.meeting_notification_channel_name);
            //8.0 及以上通过 NotificationChannel 设置
            NotificationChannel channel = new NotificationChannel(MEETING_CHANNEL_ID,
                            meetingName,
                            NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);

        }
    }

    public static Notification showMeetingNotification(String meetingName) {
        Context context = Platform.getContext();

        //设置各项
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                MEETING_CHANNEL_ID);

        String appName = Platform.getContext().getString(R.string.meeting_app_name);
        // The title string is formatted with the app name and the meeting name as arguments.
        String title = context.getString(R.string.meeting_notification_title_name, appName, meetingName);

        // setOngoing keeps the notification from being swiped away; tapping it opens the meeting
        // detail screen through getDefaultIntent.
        builder.setContentTitle(context.getString(R.string.conference_video_ongoing))
                .setContentText(title)
                .setContentIntent(getDefaultIntent(Notification.FLAG_AUTO_CANCEL)) // 设置点击后的行为，这里打开视频会议详细页面
                .setTicker(appName)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon_app);

        Notification notification = builder.build();
        return notification;
    }

    /**
     * Wraps an explicit intent for VideoMeetingDetailActivity in an activity PendingIntent with
     * request code 1, passing flags through unchanged.
     */
    private static PendingIntent getDefaultIntent(int flags) {
        Intent intent = new Intent();
        intent.setClass(Platform.getContext().getApplicationContext(), VideoMeetingDetailActivity.class);
        PendingIntent pendingIntent= PendingIntent.getActivity(Platform.getContext(), 1, intent, flags);
        return pendingIntent;
    }

    public static boolean isRingNotificationEnabled() {
        boolean isOpen;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) Platform.getContext().getSystemService(Context
                        .NOTIFICATION_SERVICE);

                NotificationChannel channel = notificationManager.getNotificationChannel(MEETING_RING_CHANNEL_ID);
                // 不等于、只判断是否关闭
                if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                    isOpen = true;
                } else {
                    isOpen = false;
                }
            } else {
                // Before API 26 there are no channels, so only the app-wide notification switch is
                // checked.
                NotificationManagerCompat manager = NotificationManagerCompat.from(Platform.getContext());
                isOpen = manager.areNotificationsEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return isOpen;
    }
}
