package com.obravex.meeting.api.member

/**
 * 成员状态变化的类别，随 onClientStatusChange 回调。
 */
enum class AMSDKStatusEvent {
    /** 上线或下线 */
    STATUS_ONLINE,
    /** 麦克风开关 */
    STATUS_AUDIO,
    /** 摄像头开关 */
    STATUS_VIDEO,
    /** 说话状态 */
    STATUS_TALKING,
    /** 媒体流就绪 */
    STATUS_STREAM_READY,
    /** 振铃开始或结束 */
    STATUS_RINGING,
    /** 成为主讲人 */
    STATUS_MAIN_SPEAKER,
    /** 网络质量变化 */
    STATUS_NETWORK_QUALITY
}
