/*
 * Callback contract for a meeting detail screen. Besides meeting, member, stream, chat and error
 * updates, it receives permission check results split into granted and denied lists, and audio
 * output device changes. Only meeting status and whistling noise have empty defaults.
 */
package com.alibaba.meeting.detail.activity

import com.alibaba.meeting.detail.AudioDeviceType
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.permission.PermissonResult

interface IMeetingDetailView {
    fun onMeetingJoined()

    fun onMeetingStatusChange(status: AMSDKMeetingStatus){

    }
    /**
     * Unlike onClientOnlineStatusChange, this carries no online or offline counts.
     */
    fun onClientStatusChange(amsdkMeetingClient: AMSDKMeetingClient, amsdkStatusEvent: AMSDKStatusEvent)

    fun onClientListChange(clientList: List<AMSDKMeetingClient>, amsdkClientListEvent: AMSDKClientListEvent, onlineSize: Int, offlineSize: Int)

    fun onClientOnlineStatusChange(amsdkMeetingClient: AMSDKMeetingClient, amsdkStatusEvent: AMSDKStatusEvent, onlineSize: Int, offlineSize: Int)

    /**
     * Takes a message and a userInitiative flag rather than the finish code that
     * IMeetingView.onMeetingFinish receives.
     */
    fun onMeetingFinish(msg: String?, userInitiative: Boolean)

    fun finishView()

    fun onStreamStatusChange(client: AMSDKMeetingClient, isEnable: Boolean)

    fun onError(errMsg: String, isRoomFull : Boolean)

    fun onChatMessage(message: AMSDKChatMessage, client: AMSDKMeetingClient)

    fun onPermissionCheckResult(grantedPermission: List<PermissonResult>, deniedPermission: List<PermissonResult>)

    fun onWhistlingNoiseStatusChange() {

    }

    fun onAudioOutputChanged(audioDeviceType: AudioDeviceType, firstTime: Boolean)
}
