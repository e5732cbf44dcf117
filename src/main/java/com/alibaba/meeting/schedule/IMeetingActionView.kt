/*
 * Reports the outcome of a MeetingAction, with a message on failure.
 */
package com.alibaba.meeting.schedule

interface IMeetingActionView {
    fun onSuccess(action: MeetingAction)
    fun onFailed(action: MeetingAction, msg: String)
}
