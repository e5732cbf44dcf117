package com.alibaba.meeting.detail.activity.plugins.chat

import com.obravex.meeting.api.AMSDKChatMessage

/**
 * ChatMessage Wrapper
 */
class ChatMessageWrapper(val msg: AMSDKChatMessage,
                         val isPublisher: Boolean,
                         val userName: String?)
