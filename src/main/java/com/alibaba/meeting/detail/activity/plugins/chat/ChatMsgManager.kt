package com.alibaba.meeting.detail.activity.plugins.chat

import android.text.TextUtils
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.thanosapiservice.user.IUserService

/**
 *  Chat Information Manager
 */
object ChatMsgManager {

    private const val TAG = "ChatMsgManager"

    /**
     * chat message listener
     */
    private var chatMsgListener: MessageAddedListener? = null

    /**
     * all chat information
     */
    private val chatMsgList = ArrayList<ChatMessageWrapper>()

    /**
     * current meeting id
     */
    private var curMeetingUuid: String? = null

    /**
     * a meeting is finished; chat messages are kept until the next meeting is joined
     */
    fun onMeetingFinished() {
    }

    /**
     * join a meeting，clear message when chat messages reach maximum size or when join a new meeting
     */
    fun onMeetingJoined(meetingUuid: String?) {

        val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
        // History is kept only when logged in and rejoining the same meeting, and even then it is
        // cleared once it exceeds 200 entries. Two null ids count as the same meeting.
        if (userService?.isLogin == true && TextUtils.equals(curMeetingUuid, meetingUuid)) {
            if (chatMsgList.size > 200) {
                chatMsgList.clear()
            }
        } else {
            chatMsgList.clear()
        }
        curMeetingUuid = meetingUuid
    }

    /**
     * a new chat message triggered
     */
    fun onChatMessage(msg: ChatMessageWrapper) {

        // ignore interact msg
        if (msg.msg.type == ChatType.INTERACT) {
            return
        }

        chatMsgList.add(msg)
        // Drop the oldest message after each add, so the list never holds more than 200 entries.
        if (chatMsgList.size > 200) {
            chatMsgList.removeAt(0)
        }

        // update text message
        chatMsgListener?.onMessageAdded(msg)
    }

    /**
     * get all chat messages
     */
    fun getChatMessages(): List<ChatMessageWrapper> {
        // Returns the live list, not a copy, so later onChatMessage calls change what the caller
        // holds.
        return chatMsgList
    }

    /**
     * a chat message listener
     */
    fun setMessageListener(listener: MessageAddedListener?) {
        chatMsgListener = listener
    }
}
