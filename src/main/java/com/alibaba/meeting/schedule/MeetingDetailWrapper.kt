/*
 * Serializable holder for one optional meeting detail, null until set.
 */
package com.alibaba.meeting.schedule

import java.io.Serializable

class MeetingDetailWrapper : Serializable {
    var meetingInfo: MeetingEntryDetail? = null
}
