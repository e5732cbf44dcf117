package com.alibaba.meeting.utils

import com.alibaba.meeting.calendar.CalendarItem
import com.obravex.scheduled.utils.getDefaultPassword

/**
 * A schedule answer is usable when it names the calendar entry and the meeting code to join.
 */
fun checkCalendarMeetingDetailValidate(detail: CalendarItem?): Boolean {
    return detail?.calendarId != null && !detail.meetingInfo?.meetingCode.isNullOrEmpty()
}

/**
 * A meeting password of six random digits, made as a live's is.
 */
fun createRandomPassword(): String = getDefaultPassword()

/**
 * True when the text holds an emoji, by the same rule as a live's subject.
 */
fun containsEmoji(text: String): Boolean = com.obravex.scheduled.utils.containsEmoji(text)
