/*
 * Footstone event carrying a finished meeting's uuid, with fixed thread mode 2.
 */
package com.alibaba.meeting.detail.activity

import com.alibaba.footstone.framework.Event

/**
 * Event of meeting finish.
 */

class MeetingFinishEvent(val meetingUuid: String) : Event {

    override fun getThreadMode(): Int {
        return 2
    }

}
