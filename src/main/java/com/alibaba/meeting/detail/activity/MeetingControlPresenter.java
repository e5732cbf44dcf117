/*
 * Runs the meeting-control actions against the current meeting manager, which it looks up again on
 * each call because it can be null when no meeting is active. It opens the user picker for
 * invitations, seeded with the meeting's current members, and mutes, calls or toggles video across
 * the meeting's clients. Every loop passes null as the per-client callback, so no result is
 * reported back.
 */
package com.alibaba.meeting.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.alibaba.meeting.detail.utils.MeetingUtils;
import com.obravex.apiservice.profile.entities.BasicPickItem;
import com.obravex.apiservice.profile.entities.PickItem;
import com.obravex.baseutil.Platform;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.meeting.api.device.AMSDKDeviceManager;
import com.obravex.meeting.api.member.AMSDKCallType;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.uiskeleton.presenter.AbstractPresenter;

import java.util.ArrayList;
import java.util.List;

public class MeetingControlPresenter extends AbstractPresenter<IMeetingControlView> {

    /**
     * Fallback picker limit used when the manager reports a maximum of zero.
     */
    private final int MAX_MEETING_PERSON = 60;
    /**
     * Request code for the picker result; the caller's onActivityResult must match it.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 123;

    private AMSDKMeetingManager getManager() {
        return AlilangMeetingManager.getInstance().getCurrentMeetingManager();
    }


    public void inviteMember(Activity context) {
        // Opens the "chooseUser" route for a result. Example: getMaxMeetingMemberNum() returning 0
        // sets "maxSelect" to 60, while 25 passes through unchanged.
        Intent intent = BundlePlatform.getBundleContext().getRouterIntent(context, "chooseUser");
        int maxCount = AlilangMeetingManager.getInstance().getMaxMeetingMemberNum();
        if (maxCount == 0) {
            maxCount = MAX_MEETING_PERSON;
        }
        intent.putExtra("maxSelect", maxCount);
        intent.putExtra("enableLocalContacts", true);
        intent.putParcelableArrayListExtra("pickedItems", getAllMember());
        context.startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }


    /**
     * Converts each client into a PickItem holding its display name, user id and "cellPhone"
     * attribute. Each item is marked not operable so the picker shows current members as already
     * selected; with no manager the list is empty.
     */
    public ArrayList<PickItem> getAllMember() {
        ArrayList<PickItem> members = new ArrayList<>();
        if (getManager() != null) {
            List<AMSDKMeetingClient> allClients = getManager().getAllClients();
            if (allClients.size() > 0) {
                for (int i = 0; i < allClients.size(); i++) {
                    AMSDKMeetingClient client = allClients.get(i);
                    PickItem item = new BasicPickItem();
                    item.setFullName(MeetingUtils.getClientName(client));
                    item.setEmplId(client.getUserId());
                    item.setMobile(client.getAttribute("cellPhone"));
                    item.setOperable(false);
                    members.add(item);
                }
            }
        }
        return members;
    }

    public void inviteRoom(Activity activity) {
    }


    /**
     * Keeps only clients whose type is TYPE_MEETING_ROOM, returning an empty list when there is no
     * manager or no client list.
     */
    private List<AMSDKMeetingClient> getRooms() {
        List<AMSDKMeetingClient> rooms = new ArrayList<>();
        if (getManager() == null) {
            return rooms;
        }
        List<AMSDKMeetingClient> allClients = getManager().getAllClients();
        if (allClients == null) {
            return rooms;
        }
        for (AMSDKMeetingClient client : allClients) {
            if (client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                rooms.add(client);
            }
        }
        return rooms;
    }

    /**
     * Mutes audio on every online client except those whose isPublisher() is true, so the
     * publisher's own audio is left alone.
     */
    public void muteAll() {
        if (getManager() == null) {
            return;
        }
        if (getManager().getOnlineClients() == null) {
            return;
        }

        for (AMSDKMeetingClient client : getManager().getOnlineClients()) {
            if (!client.isPublisher()) {
                client.muteAudio(true, null);
            }
        }
    }

    /**
     * Targets clients that are neither publisher nor online. Each one is called on its
     * "extensionPhone" if that attribute is non-empty, otherwise on its "cellPhone", and skipped
     * when both are empty. Example: extension empty and cell set gives a CELL_PHONE call.
     */
    public void callAllNotInMeetingMem() {
        if (getManager() != null) {
            List<AMSDKMeetingClient> allClients = getManager().getAllClients();
            if (allClients != null && allClients.size() > 0) {
                for (int i = 0; i < allClients.size(); i++) {
                    AMSDKMeetingClient client = allClients.get(i);
                    if (!client.isPublisher() && !client.isOnline()) {
                        String phone = client.getAttribute("extensionPhone");
                        if (!TextUtils.isEmpty(phone)) {
                            client.call(AMSDKCallType.EXTENSION_PHONE, null);
                        } else {
                            phone = client.getAttribute("cellPhone");
                            if (!TextUtils.isEmpty(phone)) {
                                client.call(AMSDKCallType.CELL_PHONE, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns off video for all clients, then disables the local camera; the camera step runs even
     * when there is no manager.
     */
    public void openSaveFlowMode() {
        if (getManager() != null && getManager().getAllClients() != null) {
            for (AMSDKMeetingClient client : getManager().getAllClients()) {
                client.enableVideo(false, null);
            }
        }
        AMSDKDeviceManager deviceManager = AMSDKDeviceManager.getManager(Platform.getContext());
        deviceManager.enableCamera(false);
    }

    /**
     * Reverses openSaveFlowMode: re-enables video for all clients and turns the local camera back
     * on.
     */
    public void closeSaveFlowMode() {
        if (getManager() != null && getManager().getAllClients() != null) {
            for (AMSDKMeetingClient client : getManager().getAllClients()) {
                client.enableVideo(true, null);
            }
        }
        AMSDKDeviceManager deviceManager = AMSDKDeviceManager.getManager(Platform.getContext());
        deviceManager.enableCamera(true);
    }

    public void addMember(List<PickItem> pickItems) {
        if (pickItems == null) {
            return;
        }
    }
}
