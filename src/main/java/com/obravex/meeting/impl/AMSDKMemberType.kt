package com.obravex.meeting.impl

/**
 * 会议成员类型。innerCode is the memberType number the meeting server uses: 1 inner, 2 meeting
 * room, 3 outer.
 */
enum class AMSDKMemberType(val innerCode: Int) {
    MEMBER_INNER(1),
    MEMBER_MEETING_ROOM(2),
    MEMBER_OUTER(3)
}
