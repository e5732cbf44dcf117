/*
 * Receives meeting events once it is passed to joinMeeting. Because it extends
 * AMSDKClientStatusChangeListener, an implementer must also provide that interface's member-status
 * methods.
 */
package com.obravex.meeting.api

import com.obravex.meeting.api.member.AMSDKClientStatusChangeListener
import com.obravex.meeting.api.member.AMSDKMeetingClient

/**
 * 音视频会议工作流程回调接口，实现该接口中的抽象方法，开发者可以即时获取当前会议的状态。
 */

interface AMSDKMeetingCallBack : AMSDKClientStatusChangeListener {

    fun onMeetingStatusChange(status: AMSDKMeetingStatus)

    fun onMeetingFinish(code: AMSDKFinishCode, reason: String?)

    fun onMeetingJoined()

    /**
     * client may be null, so handlers should not assume a member object comes with every message.
     */
    fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?)

    fun onError(code: AMSDKErrorCode, reason: String?)

    fun onChannelMessage(msg: String)

    fun onWhistlingNoiseStatusChange()

    fun onReceiveAudioMute(requester: AMSDKMeetingClient, mute: Boolean)

    fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean)
}
