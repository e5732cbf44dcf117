package com.alibaba.meeting.utils

import com.alibaba.meeting.calendar.CalendarItem
import java.security.SecureRandom

/**
 * A schedule answer is usable when it names the calendar entry and the meeting code to join.
 */
fun checkCalendarMeetingDetailValidate(detail: CalendarItem?): Boolean {
    return detail?.calendarId != null && !detail.meetingInfo?.meetingCode.isNullOrEmpty()
}

/**
 * A meeting password of six random digits.
 */
fun createRandomPassword(): String {
    val random = SecureRandom()
    return (1..6).joinToString("") { random.nextInt(10).toString() }
}

/**
 * True when the text holds an emoji: a character outside the basic plane, or one of the symbol
 * and dingbat blocks emoji are drawn from.
 */
fun containsEmoji(text: String): Boolean {
    var i = 0
    while (i < text.length) {
        val codePoint = text.codePointAt(i)
        if (codePoint > 0xFFFF || codePoint in 0x2600..0x27BF || codePoint in 0x2B00..0x2BFF
                || codePoint == 0x200D || codePoint in 0xFE00..0xFE0F) {
            return true
        }
        i += Character.charCount(codePoint)
    }
    return false
}
