/*
 * Declares the meeting actions the SDK can request: muting, hanging up, calling members, and
 * fetching meeting, device-config and ICE server data. Every method returns Unit and reports its
 * outcome through an action or result callback.
 */
package com.obravex.meeting.impl.actions

import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient

internal interface AMSDKMeetingActionHandler {

    /**
     * Records the appointment for later actions; in the network implementation, the mute, hang-up
     * and call requests read the stored id when they run.
     */
    fun updateMeetingInfo(appointmentId: Long)

    fun muteAudio(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?)

    fun muteAudioAdvice(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?)

    fun muteVideo(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?)

    fun hangUp(client: AMSDKInternalMeetingClient, callBack: AMSDKActionCallBack?)

    fun hangUpAll(owerUserId: String, callBack: AMSDKActionCallBack?)

    /**
     * type decides which of the member's phone numbers is dialled.
     */
    fun call(client: AMSDKInternalMeetingClient, type: AMSDKCallType, callBack: AMSDKActionCallBack?)

    fun getMeetingInfo(
        meetingId: String,
        memberUuid: String,
        params: Map<String, String?>?,
        callBack: AMSDKResultCallBack<AMSDKMeetingInfo>
    )

    fun getDeviceMediaConfig(userId: String, callBack: AMSDKResultCallBack<Map<String, String>>?)

    fun getIceServerList(params: Map<String, String>?, callBack: AMSDKResultCallBack<String>)

    fun sendMeetingMessage(memberUuid: String, msg: AMSDKChatMessage, callBack: AMSDKActionCallBack?)
}
