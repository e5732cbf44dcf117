/*
 * Gives access to a meeting view, which may be null.
 */
package com.alibaba.meeting.detail

interface MeetingViewProvider {
    val meetingView: IMeetingView?
}
