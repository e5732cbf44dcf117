/*
 * Envelope for every message a bridge sends through AMSDKMessageChannel.sendMessage. The topic
 * picks the message stream, msgType names the action and content carries the JSON payload, which
 * may be null.
 */
package com.obravex.meeting.impl.status

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.impl.utils.AMSDKProguardKeep

internal class AMSDKChannelMsgBody(
        val topic: String,
        val msgType: String?,
        val content: JSONObject?) : AMSDKProguardKeep {

    /**
     * The bridges shown here use MSG_TOPIC_WS for token registration and MSG_TOPIC_STATUS for the
     * member-list request.
     */
    companion object {
        const val MSG_TOPIC_MEDIA = "media"
        const val MSG_TOPIC_WS = "wsmessage"
        const val MSG_TOPIC_CONTROL = "meeting_control"
        const val MSG_TOPIC_MEETING = "meeting"
        const val MSG_TOPIC_STATUS = "meeting_status"
    }
}
