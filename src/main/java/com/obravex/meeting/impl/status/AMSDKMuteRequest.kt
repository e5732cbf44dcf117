/*
 * Request to set a member's mute state, naming the member being muted and the member who asked for
 * it.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class AMSDKMuteRequest: AMSDKProguardKeep, Serializable {
    var mute = false
    var targetMemberUUID: String? = null
    var originMemberUUID: String? = null
}
