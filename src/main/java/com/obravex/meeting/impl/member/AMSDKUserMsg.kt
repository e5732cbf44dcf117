/*
 * Bundles a member's identity and profile fields, most of which default to an empty string or
 * null, together with a ringing flag and a newUUID value. The companion typeName turns a
 * user-message type code into a log label. The class does not override equals, so two instances
 * are equal only when they are the same object.
 */
package com.obravex.meeting.impl.member

import com.obravex.meeting.impl.AMSDKMemberType

internal class AMSDKUserMsg(
    val uuid: String,
    val displayName: String? = "",
    val memberType: AMSDKMemberType,
    val roomType: String,
    val screenCode: String? = "",
    val empId: String? = "",
    val extensionPhone: String = "",
    val cellPhone: String = "",
    val email: String? = "",
    val roomId: String? = "",
    val ringing: Boolean = false,
    val deptName: String? = null,
    val deptNameSplit: String? = null,
    val avatarUrl: String? = null,
    val jobDesc: String? = null,
    val originalJsonStr: String? = null,
    val newUUID: String? = "",
) {

    companion object {
        /**
         * Codes 0 to 5 have names, and any other code gives a fallback, for example 6 gives
         * "INVALID_TYPE(6)". The class itself stores no type code.
         */
        fun typeName(type: Int): String {
            return when (type) {
                0 -> "INIT"
                1 -> "KICK"
                2 -> "ADD_MEMBER"
                3 -> "REMOVE_MEMBER"
                4 -> "MAIN_SPEAKER_CHANGE"
                5 -> "RINGING"
                else -> "INVALID_TYPE($type)"
            }
        }
    }

    override fun toString(): String {
        // Shows only uuid, displayName, memberType and roomType, leaving out the contact and
        // profile fields.
        return "AMSDKUserMsg(uuid='$uuid', displayName=$displayName, memberType=$memberType, roomType=$roomType)"
    }
}
