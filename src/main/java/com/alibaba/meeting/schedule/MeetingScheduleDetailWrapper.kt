/*
 * Serializable holder for the optional CalendarItem returned by the schedule endpoints.
 */
package com.alibaba.meeting.schedule

import com.alibaba.meeting.calendar.CalendarItem
import java.io.Serializable

class MeetingScheduleDetailWrapper : Serializable{
    var scheduleInfo : CalendarItem? = null
}
