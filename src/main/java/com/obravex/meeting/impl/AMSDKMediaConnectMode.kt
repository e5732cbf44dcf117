package com.obravex.meeting.impl

/**
 * 媒体连接模式，通过配置项 connectionMode 传入；未设置时为 CLIENT。
 */
enum class AMSDKMediaConnectMode {
    CLIENT,
    SERVER
}
