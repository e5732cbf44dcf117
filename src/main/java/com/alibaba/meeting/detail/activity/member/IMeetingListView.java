package com.alibaba.meeting.detail.activity.member;

import android.support.annotation.NonNull;

import com.obravex.meeting.api.member.AMSDKMeetingClient;

import java.util.List;

/**
 * Receives the meeting's user clients and its meeting-room clients.
 */
public interface IMeetingListView {
    void onMeetingClientsReady(@NonNull List<AMSDKMeetingClient> members, @NonNull List<AMSDKMeetingClient> rooms);
}
