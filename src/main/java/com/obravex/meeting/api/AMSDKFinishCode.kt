package com.obravex.meeting.api

/**
 * 会议结束的原因，通过 AMSDKMeetingCallBack.onMeetingFinish 回调。
 */
enum class AMSDKFinishCode {
    /** 主动离会 */
    NORMAL_QUIT,
    /** 会议被取消或会议室被销毁 */
    MEETING_CANCELLED,
    /** 在其他设备上入会被挂断 */
    HANGUP_BY_SELF,
    /** 被服务端挂断 */
    HANGUP_BY_SERVER,
    /** 被移出会议 */
    REMOVED_FROM_MEETING,
    SIGNALING_ERROR,
    SIGNALING_CONNECT_FAILED,
    ICE_CONNECT_FAILED
}
