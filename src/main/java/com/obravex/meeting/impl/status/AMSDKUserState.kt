/*
 * Holds one meeting member's state (room, identity, contact and department fields plus an
 * AMSDKCallState) as a mutable Serializable bean. toString renders every readable property through
 * fastjson's JSON.toJSONString, prefixed with a class tag. roomType and memberType read 0 until
 * assigned.
 */
package com.obravex.meeting.impl.status

import com.alibaba.fastjson.JSON
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class AMSDKUserState : AMSDKProguardKeep, Serializable {
    var originalJsonStr: String? = null
    var roomType = 0
    var roomId: String = ""
    var roomName: String = ""
    var memberSource: String? = null
    var empId: String? = null
    var memberUUID: String? = null
    var memberType = 0
    var displayName: String? = null
    var userAvatarUrl: String? = null
    var callState: AMSDKCallState? = null
    var email: String? = null
    var jobDesc: String? = null
    var extensionPhone: String? = null
    var cellphone: String? = null
    var screenCode: String? = null
    var deptName: String? = null
    var deptNameSplit: String? = null
    override fun toString(): String {
        return "AMSDKUserState:" + JSON.toJSONString(this)
    }

}
