/*
 * A plain enum of three constants without values or methods.
 */
package com.obravex.meeting.api

/**
 * 成员的网络连接状态。
 */
enum class AMSDKNetworkStatus {
    NORMAL,
    WEAK,
    DISCONNECT
}
