package com.alibaba.meeting.detail.activity.plugins.chat

/**
 * Values matched against a message's type string; INTERACT messages are never stored.
 */
object ChatType {
    // plain text
    const val TEXT = "plainText"
    //interact info
    const val INTERACT = "interact"
}
