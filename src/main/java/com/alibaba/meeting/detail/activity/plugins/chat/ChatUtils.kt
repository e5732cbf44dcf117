/*
 * Formats message timestamps as 24-hour HH:mm in the default locale, and maps emoji type codes to
 * drawable resources, returning null for any unknown code.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import com.alibaba.meeting.R
import com.alibaba.meeting.detail.activity.plugins.ChatEmoji
import java.text.SimpleDateFormat
import java.util.Locale

object ChatUtils {

    /**
     * All calls share this one SimpleDateFormat, which is not synchronized, so formatTime belongs
     * on a single thread.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun formatTime(timeInMills: Long): String {
        return dateFormat.format(timeInMills)
    }

    fun mapperEmojiRes(type: Int): Int? {
        return when (type) {
            ChatEmoji.APPLAUD -> R.drawable.ic_meeting_emoji_applaud
            ChatEmoji.RAISE -> R.drawable.ic_meeting_emoji_raise
            ChatEmoji.LIKE -> R.drawable.ic_meeting_emoji_like
            ChatEmoji.OK -> R.drawable.ic_meeting_emoji_ok
            ChatEmoji.VOTE -> R.drawable.ic_meeting_emoji_vote
            else -> null
        }
    }
}
