/*
 * Callbacks a view receives when instant meeting creation or joining finishes.
 */
package com.alibaba.meeting.schedule

import com.alibaba.meeting.calendar.CalendarItem

interface ICreateMeetingView {
    fun onMeetingCreated(
        detail: CalendarItem,
    )

    fun onMeetingJoined()

    fun onFailed(msg: String)
}
