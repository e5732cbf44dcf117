/*
 * Scheduling callbacks: the resulting calendar item, or a failure message.
 */
package com.alibaba.meeting.schedule

import com.alibaba.meeting.calendar.CalendarItem

interface IScheduleMeetingView {
    fun onSuccess(detail: CalendarItem)
    fun onFailed(msg: String)
}
