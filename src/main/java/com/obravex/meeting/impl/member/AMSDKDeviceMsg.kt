/*
 * Carries one change in a member device's state: msgType says which kind of change, deviceType
 * says which device kind, and the other fields hold the state values. msgType, deviceType,
 * phoneNum and uuid are fixed at construction, while most state flags are var and can be changed
 * later. All fourteen constructor fields take part in equals and hashCode, so two messages match
 * only when every field matches. AMSDKInternalMeetingClient.updateDeviceState takes messages of
 * this type.
 */
package com.obravex.meeting.impl.member

import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKMeetingClient

/**
 * networkQuality defaults to whatever AMSDKMeetingClient.getDefaultNetworkQuality returns when the
 * object is built. phoneNum defaults to an empty string, not null, and equals treats those two as
 * different.
 */
internal class AMSDKDeviceMsg(
    val msgType: Int,
    val deviceType: Int,
    var hasVideo: Boolean = false,
    val phoneNum: String? = "",
    val uuid: String?,
    var vmute: Boolean = false,
    var mute: Boolean = false,
    val streamReady: Boolean = false,
    var isTalking: Boolean = false,
    val updateOtherState: Boolean = true,
    var networkQuality: AMSDKNetworkQuality = AMSDKMeetingClient.getDefaultNetworkQuality(),
    var netStatus: AMSDKNetworkStatus = AMSDKNetworkStatus.NORMAL,
    var isOnline: Boolean = false,
    var ringing : Boolean = false
) {

    companion object {
        /**
         * Codes 0 to 7 map to fixed labels and any other code maps to a readable fallback, for
         * example 9 gives "INVALID_TYPE(9)", so logging never throws on an unknown code.
         */
        fun typeName(type: Int): String {
            return when (type) {
                0 -> "ONLINE"
                1 -> "OFFLINE"
                2 -> "MUTE"
                3 -> "VMUTE"
                4 -> "TALKING"
                5 -> "STREAM_READY"
                6 -> "RINGING"
                7 -> "NETWORK_QUALITY"
                else -> "INVALID_TYPE($type)"
            }
        }
    }

    /**
     * Leaves out networkQuality and netStatus even though equals compares them, so two messages
     * that print the same can still be unequal.
     */
    override fun toString(): String {
        return "DeviceMsg{" +
                "msgType=" + typeName(msgType) +
                " deviceType=" + AMSDKMeetingDevice.typeName(deviceType) +
                " phoneNum=" + phoneNum +
                " uuid=" + uuid +
                " updateOther=" + updateOtherState +
                " vmute=" + vmute +
                " mute=" + mute +
                " hasVideo=" + hasVideo +
                " streamReady=" + streamReady +
                " talking=" + isTalking +
                " online=" + isOnline +
                " ringing=" + ringing +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AMSDKDeviceMsg) return false
        return msgType == other.msgType &&
                deviceType == other.deviceType &&
                hasVideo == other.hasVideo &&
                phoneNum == other.phoneNum &&
                uuid == other.uuid &&
                vmute == other.vmute &&
                mute == other.mute &&
                streamReady == other.streamReady &&
                isTalking == other.isTalking &&
                updateOtherState == other.updateOtherState &&
                networkQuality == other.networkQuality &&
                netStatus == other.netStatus &&
                isOnline == other.isOnline &&
                ringing == other.ringing
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step. Booleans count
     * as 1 or 0 and null strings as 0. For example, msgType 2 and deviceType 0 give 31*2+0 = 62
     * after the first two steps.
     */
    override fun hashCode(): Int {
        var result = msgType
        result = 31 * result + deviceType
        result = 31 * result + (if (hasVideo) 1 else 0)
        result = 31 * result + (phoneNum?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (if (vmute) 1 else 0)
        result = 31 * result + (if (mute) 1 else 0)
        result = 31 * result + (if (streamReady) 1 else 0)
        result = 31 * result + (if (isTalking) 1 else 0)
        result = 31 * result + (if (updateOtherState) 1 else 0)
        result = 31 * result + networkQuality.hashCode()
        result = 31 * result + netStatus.hashCode()
        result = 31 * result + (if (isOnline) 1 else 0)
        result = 31 * result + (if (ringing) 1 else 0)
        return result
    }
}
