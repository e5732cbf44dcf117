/*
 * Serializable wrapper carrying a single AMSDKStateResponse in its nullable body field.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class StatusEventBody : AMSDKProguardKeep, Serializable {
    var body: AMSDKStateResponse? = null
}
