/*
 * Binds one publisher chat message into its row. The time label is hidden only when the title flag
 * is on and both this message and the one before it come from the publisher. An "interact" message
 * becomes a 16 dp square emoji background with no text, and any other message becomes processed
 * text inside a bubble. Each branch resets the background and size that the other branch sets, so
 * a row drawn for one kind never keeps the look of the other.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.meeting.R
import com.obravex.uikit.util.UIHelper

class PublisherChatViewHolder(itemView: View, private val optimizeMsgTitle: Boolean) : ChatViewHolder(itemView) {
    override fun bindData(curMsg: ChatMessageWrapper, preMsg: ChatMessageWrapper?) {

        itemView.findViewById<TextView>(R.id.chatTime).let {
            // A null preMsg, as for the first message in the list, always leaves the time visible.
            if (optimizeMsgTitle && curMsg.isPublisher && preMsg != null && preMsg.isPublisher) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }

        itemView.findViewById<TextView>(R.id.chatTime).text = ChatUtils.formatTime(curMsg.msg.timestamp)

        if (curMsg.msg.type == "interact") {
            itemView.findViewById<RelativeLayout>(R.id.chatLayout).setBackgroundResource(0)
            // If mapperEmojiRes returns null, resource 0 is set, which clears the background, so
            // the content shows as an empty 16x16 dp box.
            val emojiRes = ChatUtils.mapperEmojiRes(curMsg.msg.identifier)
            itemView.findViewById<TextView>(R.id.chatContent).setBackgroundResource(emojiRes ?: 0)
            itemView.findViewById<TextView>(R.id.chatContent).apply {
                text = ""
                layoutParams.height = UIHelper.dp2px(itemView.context, 16)
                layoutParams.width = UIHelper.dp2px(itemView.context, 16)
            }
        } else {
            // This restores the bubble and the wrap-content size, undoing the empty background and
            // fixed 16 dp size left by an earlier interact bind.
            itemView.findViewById<RelativeLayout>(R.id.chatLayout).setBackgroundResource(R.drawable.bg_meeting_chat_message_publish)
            val content = handleInputText(curMsg.msg.text)
            itemView.findViewById<TextView>(R.id.chatContent).apply {
                text = content
                setBackgroundResource(0)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }
}
