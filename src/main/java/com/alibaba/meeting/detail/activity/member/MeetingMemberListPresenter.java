/*
 * Loads the current meeting's clients for an IMeetingListView and turns single-client menu actions
 * into client SDK calls. fetchMeetingData splits the clients into meeting rooms and users before
 * handing both lists to the attached view. The action methods ignore null clients and pass null
 * callbacks, so their results are not reported back to the view.
 */
package com.alibaba.meeting.detail.activity.member;

import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.obravex.baseutil.Platform;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.meeting.api.member.AMSDKCallType;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.presenter.AbstractPresenter;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberListPresenter extends AbstractPresenter<IMeetingListView> {


    /**
     * Captured once at construction; if no meeting exists then, fetchMeetingData does nothing for
     * the life of this presenter.
     */
    private AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance()
            .getCurrentMeetingManager();

    public void fetchMeetingData() {
        if (meetingManager != null) {
            List<AMSDKMeetingClient> clients = meetingManager.getAllClients();
            List<AMSDKMeetingClient> members = new ArrayList<>();
            List<AMSDKMeetingClient> rooms = new ArrayList<>();
            if (clients.size() > 0) {
                for (AMSDKMeetingClient item : clients) {
                    // Clients that are neither rooms nor users fall into neither list and are not
                    // shown.
                    if (item.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                        rooms.add(item);
                    } else if (item.getClientType() == AMSDKClientType.TYPE_USER) {
                        members.add(item);
                    }
                }
            }
            // The view may already be detached, in which case the result is dropped.
            IMeetingListView view = getView();
            if (view != null) {
                view.onMeetingClientsReady(members, rooms);
            }
        }
    }

    /**
     * For a publisher the flag is applied directly as the mute state. For any other client, true
     * sends an unmute request and shows a toast, while false mutes the client directly.
     */
    public void muteHim(AMSDKMeetingClient client, boolean isMuted) {
        if (client == null) {
            return;
        }
        if (client.isPublisher()) {
            client.muteAudio(isMuted, null);
        } else {
            if (isMuted) {
                client.requestAudioMute(false, null);
                ToastUtils.showToastRes(Platform.getContext(), R.string.meeting_unmute_request_sended);
            } else {
                client.muteAudio(true, null);
            }
        }
    }

    /**
     * Unmutes when isMuted is true and mutes when it is false, the opposite of the flag.
     */
    public void muteSelf(AMSDKMeetingClient client, boolean isMuted) {
        if (client != null) {
            client.muteAudio(!isMuted, null);
        }
    }

    public void hangupHim(AMSDKMeetingClient client) {
        if (client != null) {
            client.hangup(null);
        }
    }
    
    /**
     * Makes the same hang-up call as hangupHim.
     */
    public void handupSelf(AMSDKMeetingClient client) {
        if (client != null) {
            client.hangup(null);
        }
    }

    /**
     * callPhone dials with the CELL_PHONE type and callAlilang with the EXTENSION_PHONE type.
     */
    public void callPhone(AMSDKMeetingClient client) {
        if (client != null) {
            client.call(AMSDKCallType.CELL_PHONE, null);
        }

    }

    public void callAlilang(AMSDKMeetingClient client) {
        if (client != null) {
            client.call(AMSDKCallType.EXTENSION_PHONE, null);
        }
    }
}
