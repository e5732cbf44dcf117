/*
 * Adds calendar query callbacks, which default to doing nothing, to action results.
 */
package com.alibaba.meeting.schedule

import com.alibaba.meeting.calendar.CalendarItem

interface IMeetingCalendarQueryView : IMeetingActionView {
    fun onQueryCalendarSuccess(meetingCode: String, detail: CalendarItem) {}
    fun onQueryCalendarFailed(msg: String) {}
}
