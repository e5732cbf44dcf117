package com.alibaba.meeting.detail.activity.plugins.chat

import com.alibaba.meeting.R
import java.text.SimpleDateFormat
import java.util.Locale

object ChatUtils {

    /**
     * 24-hour hours and minutes in the device locale, e.g. 14:05.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun formatTime(timeInMills: Long): String {
        return dateFormat.format(timeInMills)
    }

    fun mapperEmojiRes(type: Int): Int? {
        // Only type codes 0 to 4 have an emoji drawable; any other code yields null.
        return when (type) {
            0 -> R.drawable.ic_meeting_emoji_applaud
            1 -> R.drawable.ic_meeting_emoji_raise
            2 -> R.drawable.ic_meeting_emoji_like
            3 -> R.drawable.ic_meeting_emoji_ok
            4 -> R.drawable.ic_meeting_emoji_vote
            else -> null
        }
    }
}
