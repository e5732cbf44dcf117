/*
 * Four constants with no fields, values or methods attached.
 */
package com.obravex.meeting.api.member

/**
 * 成员类型：普通用户、会议室、屏幕共享流、MCU 合流。
 */
enum class AMSDKClientType {
    TYPE_USER,
    TYPE_MEETING_ROOM,
    TYPE_SCREEN_SHARE,
    TYPE_MCU
}
