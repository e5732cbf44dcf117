package com.alibaba.meeting.list.weekview

import com.alibaba.meeting.widget.SimpleDate
import java.io.Serializable

/**
 * One day of the schedule tag list (response of getCalendarTags). convertDate is filled in from
 * date after loading and is cached with the tag.
 */
class DayTag : Serializable {
    var date: Long = 0
    var hasMeeting: Boolean = false
    var convertDate: SimpleDate = SimpleDate(0, 0, 0)
}
