package com.obravex.meeting.api

/**
 * 会议状态：IDLE 未入会，JOINING 入会中，JOINED 已入会，REJOINING 断线重连中，FINISHED 会议结束，ERROR 出错结束。
 */
enum class AMSDKMeetingStatus {
    STATUS_IDLE,
    STATUS_JOINING,
    STATUS_JOINED,
    STATUS_REJOINING,
    STATUS_FINISHED,
    STATUS_ERROR
}
