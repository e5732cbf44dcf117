/*
 * Holds one user's identity: userId is required, and the display fields are optional.
 */
package com.alibaba.meeting

import java.io.Serializable

class AliMeetingUserInfo(val userId: String) : Serializable {

    var displayName: String? = null

    var avatarUrl: String? = null

    var detail: String? = null
}
