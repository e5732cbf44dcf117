/*
 * Response body carrying day tags; the list may be null.
 */
package com.alibaba.meeting.list.core

import com.alibaba.meeting.list.weekview.DayTag
import java.io.Serializable

class CalendarTagWrapper : Serializable {

    var scheduleTagList: List<DayTag>? = null
}
