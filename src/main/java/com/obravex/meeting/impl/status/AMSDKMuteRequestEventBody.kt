/*
 * Wrapper carrying one mute request in body; null until filled.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class AMSDKMuteRequestEventBody : AMSDKProguardKeep, Serializable {
    var body: AMSDKMuteRequest? = null
}
