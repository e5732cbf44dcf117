/*
 * Kinds of meeting action reported through IMeetingActionView callbacks.
 */
package com.alibaba.meeting.schedule

enum class MeetingAction {
    JOIN,
    CANCEL
}
