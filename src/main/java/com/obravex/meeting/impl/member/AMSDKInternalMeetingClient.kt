/*
 * Adds SDK-only operations to the public AMSDKMeetingClient, letting the SDK push user, device,
 * network, role, ring and media-stream state into a client and read back its user, stream and room
 * type.
 */
package com.obravex.meeting.impl.member

import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKMeetingClient

/**
 * Protected Apis, only used for SDK internal.
 */
internal interface AMSDKInternalMeetingClient : AMSDKMeetingClient{
    fun updateUser(user: AMSDKUser)
    fun setMainSpeaker(mainSpeaker: Boolean)
    fun updateDeviceState(deviceMsg: AMSDKDeviceMsg)
    fun updateNetworkStatus(status: AMSDKNetworkStatus)
    fun setIsMaster(isMaster: Boolean)
    fun setIsRing(isRing: Boolean)
    /**
     * Both the getter and setMediaStream allow null, so callers must handle a client that has no
     * stream.
     */
    fun getMediaStream(): AMRTCMediaStream?
    fun updateReceiveRemoteStream(enable: Boolean)
    fun setMediaStream(mediaStream: AMRTCMediaStream?)
    fun kickFromConference()
    fun setScreenShare(screenShare: Boolean)
    fun getUser(): AMSDKUser?
    fun getRoomType(): String
}
