/*
 * Represents one meeting member with fixed profile fields and a concurrent list of that member's
 * devices. Readers can iterate the list while it changes. Extra attributes come from the raw JSON
 * in originalJsonStr, which is parsed once and then cached. Two users count as the same when uuid,
 * memberType and roomType match, whatever their names or devices are.
 */
package com.obravex.meeting.impl.member

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.loggor.AMSDKLogger

import java.util.concurrent.CopyOnWriteArrayList

internal open class  AMSDKUser(
    val uuid: String,
    val name: String?,
    val userId: String?,
    val memberType: AMSDKMemberType,
    val roomType: String,
    val screenCode: String?,
    val roomId: String?,
    val extensionPhone: String,
    val cellPhone: String,
    val deptName: String?,
    val deptNameSplit: String?,
    val jobDesc: String?,
    val avatarUrl: String?,
    val originalJsonStr: String?,
    val email: String?
) {

    private val TAG = "AMSDKUser"
    private var parsedJson: JSONObject? = null


    /**
     * The first call parses originalJsonStr with fastjson and keeps the result in parsedJson, and
     * later calls reuse it. The method returns null when originalJsonStr is null or the key is
     * missing.
     */
    fun getAttribute(key: String): String? {
        if (parsedJson == null && originalJsonStr != null) {
            AMSDKLogger.debug(TAG, "getAttribute originalJsonStr:$originalJsonStr")

            parsedJson = JSON.parseObject(originalJsonStr)
        }
        parsedJson?.let {
            val attribute = it.getString(key)
            if (attribute != null) {
                return attribute
            }
        }
        return null
    }


    val deviceList = CopyOnWriteArrayList<AMSDKMeetingDevice>()

    /**
     * Returns the first device whose type matches. If none matches, it changes the first type-3
     * device in place and returns that one. It returns null if neither exists. For example, with
     * one type-3 device, obtainDevice(1, x) turns it into type 1, and a later obtainDevice(2, x)
     * returns null.
     */
    fun obtainDevice(deviceType: Int, phoneNum: String?): AMSDKMeetingDevice? {
        var selectDevice = deviceList.firstOrNull {
            if (it.deviceType == deviceType) {
                return@firstOrNull true
            }
            return@firstOrNull false
        }
        if (selectDevice == null) {
            //没有匹配类型时，复用类型为3的设备并改为目标类型
            val noneDevice = deviceList.firstOrNull {
                if (it.deviceType == 3) {
                    return@firstOrNull true
                }
                return@firstOrNull false
            }
            noneDevice?.let {
                it.deviceType = deviceType
                selectDevice = it

            }

        }
        return selectDevice
    }

    /**
     * Name, phone and devices are ignored. Only memberType, roomType and uuid decide equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AMSDKUser) return false

        if (this.memberType != other.memberType) return false
        if (this.roomType != other.roomType) return false
        if (this.uuid == other.uuid) return true
        return false
    }

    override fun hashCode(): Int {
        var result = this.uuid.hashCode()
        // Uses the enum's ordinal so the hash matches the fields that equals compares.
        result = 31 * result + this.memberType.ordinal
        result = 31 * result + this.roomType.hashCode()
        return result
    }
    override fun toString(): String {
        // Prints each device through AMSDKMeetingDevice.toString.
        return "User(uuid='$uuid', displayName=$name, deviceList=$deviceList)"
    }
}
