package com.obravex.meeting.api.member

/**
 * 成员列表变化：EVENT_INIT 为完整列表，EVENT_ADD / EVENT_REMOVE 只带增加或移除的成员。
 */
enum class AMSDKClientListEvent {
    EVENT_INIT,
    EVENT_ADD,
    EVENT_REMOVE
}
