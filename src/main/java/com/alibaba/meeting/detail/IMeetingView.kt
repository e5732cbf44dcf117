/*
 * Callback contract for reporting meeting lifecycle, member, stream, chat and error updates to a
 * view. Implementers must provide joining, finishing, client status and list changes, stream
 * changes, errors and finishView. Chat, meeting status, channel messages, audio mute requests and
 * whistling noise have empty default bodies and may be left out. Client callbacks carry online and
 * offline counts along with the changed client or list.
 */
package com.alibaba.meeting.detail

import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent

interface IMeetingView {
    fun onMeetingJoined()

    fun onMeetingFinish(amsdkFinishCode: AMSDKFinishCode, msg: String?)

    fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {

    }

    fun onMeetingStatusChange(status: AMSDKMeetingStatus) {

    }

    fun onChannelMessage(msg: String) {

    }

    fun onReceiveAudioMuteRequest(requester: AMSDKMeetingClient, mute: Boolean) {

    }

    fun onClientStatusChange(amsdkMeetingClient: AMSDKMeetingClient, amsdkStatusEvent: AMSDKStatusEvent, onlineSize: Int, offlineSize: Int)

    fun onClientListChange(clientList: List<AMSDKMeetingClient>, amsdkClientListEvent: AMSDKClientListEvent, onlineSize: Int, offlineSize: Int)

    fun onStreamStatusChange(client: AMSDKMeetingClient, isEnable: Boolean)

    fun onError(errorCode: AMSDKErrorCode, errMsg: String?)

    fun onWhistlingNoiseStatusChange() {

    }

    fun finishView()
}
