/*
 * Holds the changeable state of one device that a member joins with, plus static helpers that sort
 * sub-stream labels into main, screen, camera and FreeSWITCH kinds. Only deviceType and phoneNum
 * decide identity in equals and hashCode, so the media and talking flags can change without
 * affecting equality.
 */
package com.obravex.meeting.impl.member

import android.text.TextUtils

import kotlin.jvm.JvmStatic

internal class AMSDKMeetingDevice(
    var deviceType: Int,
    var hasVideo: Boolean = false,
    var phoneNum: String? = "",
    var vmute: Boolean = false,
    var mute: Boolean = false,
    var streamReady: Boolean = false,
    var isTalking: Boolean = false
) {

    companion object {
        /**
         * Codes 0 to 2 have names, and any other code gives "UNKNOWN(n)", for example 5 gives
         * "UNKNOWN(5)".
         */
        fun typeName(deviceType: Int): String {
            return when (deviceType) {
                0 -> "SATURN"
                1 -> "FreeSWITCH"
                2 -> "MCU"
                else -> {
                    "UNKNOWN($deviceType)"
                }
            }
        }

        @JvmStatic
        fun isSpecialStream(subStreamLabel: String?): Boolean {
            // Camera labels are not counted, so "camera-1" gives false unless it also contains
            // "screen".
            return isMainStream(subStreamLabel) || isScreenStream(subStreamLabel) || isFreeSwitchStream(subStreamLabel)
        }

        @JvmStatic
        fun isMainStream(subStreamLabel: String?): Boolean {
            // An exact, case-sensitive match, so null or "Main" gives false.
            return TextUtils.equals(
                "main", subStreamLabel
            )
        }

        @JvmStatic
        fun isScreenStream(subStreamLabel: String?): Boolean {
            // True for any label that contains "screen" (case-sensitive) or is exactly "content".
            // For example, "screen-abc" gives true, "Screen" gives false, and null or empty gives
            // false.
            return !TextUtils.isEmpty(subStreamLabel) && (subStreamLabel != null && subStreamLabel.contains(
                "screen"
            ) || TextUtils.equals(
                subStreamLabel,
                "content"
            ))
        }

        /**
         * A camera feed from the MCU, labelled like a screen share but with "camera" (for example
         * "camera-<uuid>"). null or empty gives false.
         */
        @JvmStatic
        fun isCameraStream(subStreamLabel: String?): Boolean {
            return !TextUtils.isEmpty(subStreamLabel) && subStreamLabel!!.contains("camera")
        }

        @JvmStatic
        fun isFreeSwitchStream(subStreamLabel: String?): Boolean {
            if (TextUtils.isEmpty(subStreamLabel)) {
                return false
            }
            // Compares the whole label while ignoring case, so "FreeSWITCH" and "freeswitch" both
            // match but "freeswitch-1" does not.
            return "freeswitch".equals(
                subStreamLabel,
                ignoreCase = true
            )
        }
    }



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AMSDKMeetingDevice) return false

        if (this.deviceType != other.deviceType) return false
        // TextUtils.equals treats two null numbers as equal but an empty string and null as
        // different.
        if (!TextUtils.equals(this.phoneNum, other.phoneNum)) return false
        return true
    }

    override fun hashCode(): Int {
        // For an Int, hashCode is the value itself, so deviceType 2 starts the result at 2.
        var result = deviceType.hashCode()
        result = 31 * result + (phoneNum?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AMSDKMeetingDevice(deviceType=$deviceType, hasVideo=$hasVideo, phoneNum=$phoneNum, vmute=$vmute, mute=$mute, streamReady=$streamReady, isTalking=$isTalking)"
    }
}
