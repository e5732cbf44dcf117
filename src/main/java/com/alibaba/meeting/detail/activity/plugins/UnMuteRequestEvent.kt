/*
 * Footstone event carrying the name of a user asking for unmute, with fixed thread mode 2.
 */
package com.alibaba.meeting.detail.activity.plugins

import com.alibaba.footstone.framework.Event

class UnMuteRequestEvent(val userName: String) : Event {
    override fun getThreadMode(): Int {
        return 2
    }
}
