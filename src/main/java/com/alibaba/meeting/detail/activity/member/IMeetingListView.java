package com.alibaba.meeting.detail.activity.member;

import android.support.annotation.NonNull;

import com.obravex.meeting.api.member.AMSDKMeetingClient;

import java.util.List;

/**
 * Receives the meeting's online clients and its full client list.
 */
public interface IMeetingListView {
    void onMeetingClientsReady(@NonNull List<AMSDKMeetingClient> onLineClients, @NonNull List<AMSDKMeetingClient> clients);
}
