/*
 * Callback reporting new online and offline member counts together.
 */
package com.alibaba.meeting.detail

interface MeetingMemberCountsChangeListener {
    fun onMemberCountsChanged(onlineCounts:Int,offlineCounts:Int)
}
