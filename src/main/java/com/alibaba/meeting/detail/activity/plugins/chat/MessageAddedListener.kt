/*
 * Callback for each chat message appended to the conversation.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

interface MessageAddedListener {
    fun onMessageAdded(msgWrapper: ChatMessageWrapper)
}
