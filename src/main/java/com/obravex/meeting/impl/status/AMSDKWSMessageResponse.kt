/*
 * Serializable holder for a message response: a numeric code, a success flag, and string fields
 * for type, topic, request id, data, message and body.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class AMSDKWSMessageResponse : AMSDKProguardKeep, Serializable {
    var responseCode = 0
    var response = false
    var messageType: String? = null
    var topic: String? = null
    var requestId: String? = null
    var data: String? = null
    var responseMsg: String? = null
    var body: String? = null
}
