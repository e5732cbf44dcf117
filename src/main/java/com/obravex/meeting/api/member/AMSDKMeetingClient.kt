/*
 * Declares what a meeting participant exposes: state queries for presence, calling, talking,
 * media, network, role, join time and attributes; attaching and detaching render canvases; and
 * actions that each take an optional AMSDKActionCallBack. The companion object supplies a fixed
 * default network quality.
 */
package com.obravex.meeting.api.member

import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.render.AMSDKVideoCanvas

interface AMSDKMeetingClient {
    fun getName(): String?
    fun getUserId(): String?
    fun getUuid(): String
    fun isOnline(): Boolean
    fun isRinging(): Boolean
    fun isTalking(): Boolean

    fun isStreamReady(): Boolean
    fun getNetworkStatus(): AMSDKNetworkStatus
    fun getNetworkQuality(): AMSDKNetworkQuality
    fun isMainSpeaker(): Boolean
    fun isAudioOn(): Boolean
    fun isVideoStreamEnabled(): Boolean
    fun isVideoOn(): Boolean
    fun isPublisher(): Boolean
    fun isMaster(): Boolean
    fun getJoinTime(): Long
    fun getAttribute(key: String): String?
    fun getClientType(): AMSDKClientType
    /**
     * getExtraData and setExtraData carry an untyped value, and the interface places no rule on
     * its type.
     */
    fun getExtraData(): Any?
    fun addRenderView(videoCanvas: AMSDKVideoCanvas?)
    fun removeRenderView(videoCanvas: AMSDKVideoCanvas?)
    fun removeAllRenderView()
    fun muteAudio(mute : Boolean, callBack: AMSDKActionCallBack?)
    fun muteVideo(mute : Boolean, callBack: AMSDKActionCallBack?)
    fun enableVideo(enable : Boolean, callBack: AMSDKActionCallBack?)
    fun requestAudioMute(mute : Boolean, callBack: AMSDKActionCallBack?)
    fun call(callType: AMSDKCallType, callBack: AMSDKActionCallBack?)
    fun hangup(callBack: AMSDKActionCallBack?)
    fun setExtraData(extra: Any?)

    companion object {
        // Kept private so callers can only read the default through getDefaultNetworkQuality,
        // which returns this same GRADE_THREE constant on every call.
        private val DEFAULT_NETWORK_QUALITY: AMSDKNetworkQuality = AMSDKNetworkQuality.GRADE_THREE

        fun getDefaultNetworkQuality(): AMSDKNetworkQuality {
            return DEFAULT_NETWORK_QUALITY
        }
    }
}
