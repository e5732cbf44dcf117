/*
 * Two constants only, with no attached numbers or methods.
 */
package com.obravex.meeting.api.member

/**
 * 呼叫成员的方式：手机或分机。
 */
enum class AMSDKCallType {
    CELL_PHONE,
    EXTENSION_PHONE
}
