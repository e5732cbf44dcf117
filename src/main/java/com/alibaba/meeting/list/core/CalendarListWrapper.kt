/*
 * Response body holding one page of schedule items; the list may be null.
 */
package com.alibaba.meeting.list.core

import com.alibaba.meeting.calendar.CalendarItem
import java.io.Serializable

class CalendarListWrapper : Serializable {

    //日程列表
    var scheduleList: List<CalendarItem>? = null
}
