/*
 * One status event from the channel. eventId classifies it, memberUUID identifies the member and
 * callState gives that member's flags. The string lists and item lists describe members and rooms.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class AMSDKStateResponse : AMSDKProguardKeep, Serializable {
    /**
     * 事件id，
     * API事件固定为10000
     * 会议信息变更事件为10001
     * 用户空间信息变更事件为10002
     * 房间信息变更事件为1003
     * 会议控制事件为20000
     * 其他业务类的都用2xxxx，如：appin的呼叫中心为21000
     */
    var eventId = 0

    /**
     * AMSDK根据Freeswitch事件映射得到的事件名
     */
    var fsEventName: String? = null

    /**
     * 用户唯一信息, 用来匹配userList
     */
    var memberUUID: String? = null

    /**
     * 用户状态
     */
    var callState: AMSDKCallState? = null


    /**
     * fs重连后会重新生产memberUUID
     */
    var newUUID: String? = null


    var callNumber: String? = null

    var memberSource: String? = null

    var memberList: List<String>? = null

    var roomList: List<String>? = null

    /**
     * Holds full per-member states, unlike memberList, which holds plain strings.
     */
    var memberListItems: List<AMSDKUserState>? = null

    var roomListItems: List<AMSDKUserState>? = null


    /**
     * memberListItems and roomListItems are left out, so logs show only the plain string lists.
     */
    override fun toString():String {
        return "AMSDKStateResponse(eventId=$eventId, fsEventName=$fsEventName, memberUUID=$memberUUID, callState=$callState, newUUID=$newUUID, callNumber=$callNumber, memberSource=$memberSource, memberList=$memberList, roomList=$roomList)"
    }
}
