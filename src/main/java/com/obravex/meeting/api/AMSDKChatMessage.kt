/*
 * A serializable chat message holder whose fields all have defaults, with type starting as
 * "plainText".
 */
package com.obravex.meeting.api

import java.io.Serializable

/**
 * 会议聊天消息
 */
class AMSDKChatMessage : Serializable {

    var originMemberUUID: String? = null

    var text: String? = null

    var timestamp: Long = 0

    var type: String = "plainText"

    var identifier: Int = 0
}
