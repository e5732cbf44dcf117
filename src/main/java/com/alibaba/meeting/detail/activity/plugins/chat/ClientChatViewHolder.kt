/*
 * Binds one chat message into a row's sender, time and content views. When optimizeMsgTitle is on
 * and isSameUser matches the current and previous message, the sender and time are hidden so
 * consecutive messages share one header. "interact" messages become a 16dp square emoji background
 * with no text. Every other type shows the result of handleInputText at wrap-content size.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.meeting.R
import com.obravex.uikit.util.UIHelper

class ClientChatViewHolder(itemView: View, private val optimizeMsgTitle: Boolean) : ChatViewHolder(itemView) {
    override fun bindData(curMsg: ChatMessageWrapper, preMsg: ChatMessageWrapper?) {
        val timeView = itemView.findViewById<TextView>(R.id.chatTime)

        // Both branches set visibility explicitly, so rebinding this view never keeps the header
        // state from an earlier message.
        if (optimizeMsgTitle && isSameUser(curMsg, preMsg)) {
            itemView.findViewById<TextView>(R.id.chatUser).visibility = View.GONE
            timeView.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.chatUser).visibility = View.VISIBLE
            timeView.visibility = View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.chatUser).text = curMsg.userName
        timeView.text = ChatUtils.formatTime(curMsg.msg.timestamp)
        if (curMsg.msg.type == "interact") {
            val res = ChatUtils.mapperEmojiRes(curMsg.msg.identifier)
            // A null mapping passes 0, which clears the background instead of failing.
            itemView.findViewById<TextView>(R.id.chatContent).setBackgroundResource(res ?: 0)
            // The text is cleared so leftover text from a previous bind is not drawn over the
            // emoji.
            itemView.findViewById<TextView>(R.id.chatContent).setText("")
            itemView.findViewById<TextView>(R.id.chatContent).layoutParams.height = UIHelper.dpToPx(itemView.context, 16)
            itemView.findViewById<TextView>(R.id.chatContent).layoutParams.width = UIHelper.dpToPx(itemView.context, 16)
        } else {
            // Removes any emoji background that an earlier "interact" bind left on this view.
            itemView.findViewById<TextView>(R.id.chatContent).setBackgroundResource(0)

            val msg = handleInputText(curMsg.msg.text)

            itemView.findViewById<TextView>(R.id.chatContent).text = msg

            // Restores wrap-content sizing after a possible fixed 16dp emoji size.
            itemView.findViewById<TextView>(R.id.chatContent).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.findViewById<TextView>(R.id.chatContent).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
