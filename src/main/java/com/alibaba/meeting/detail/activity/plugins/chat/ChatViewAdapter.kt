/*
 * Feeds chat messages into a RecyclerView and picks the publisher or client row layout for each
 * message from its isPublisher flag. Messages arrive one at a time through appendData, which
 * notifies only the new last row, or as a full replacement through setData. When binding, each row
 * also receives the message just above it, so holders can compare its sender with the previous
 * row's.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.meeting.R

class ChatViewAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<ChatViewHolder>() {

    companion object {
        private const val MSG_TYPE_PUBLISHER = 11
        private const val MSG_TYPE_CLIENT = 12
    }

    //  chat data
    private val chatData = ArrayList<ChatMessageWrapper>()

    // optimize title
    private val optimizeMsgTitle = true

    // append data
    fun appendData(message: ChatMessageWrapper): ChatViewAdapter {
        chatData.add(message)
        // After the add, the new item sits at the last index; e.g. adding to 4 items notifies
        // position 4.
        notifyItemInserted(chatData.size - 1)
        return this
    }

    // set list data
    fun setData(messages: List<ChatMessageWrapper>) {
        chatData.clear()
        chatData.addAll(messages)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        return if (viewType == MSG_TYPE_PUBLISHER) {
            val publisherView = inflater.inflate(R.layout.layout_chat_message_publisher, parent, false)
            PublisherChatViewHolder(publisherView, optimizeMsgTitle)
        } else {
            val clientView = inflater.inflate(R.layout.layout_chat_message_client, parent, false)
            ClientChatViewHolder(clientView, optimizeMsgTitle)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (chatData[position].isPublisher) {
            MSG_TYPE_PUBLISHER
        } else {
            MSG_TYPE_CLIENT
        }
    }

    override fun getItemCount() = chatData.size

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        // Row 0 has no predecessor, so its holder gets null as the previous message.
        val preData: ChatMessageWrapper? = if (position > 0) {
            chatData[position - 1]
        } else {
            null
        }
        holder.bindData(chatData[position], preData)
    }
}
