/*
 * Eleven constants with no fields; name and ordinal are all they carry, so reordering them changes
 * any ordinal a caller has kept.
 */
package com.obravex.meeting.api

/**
 * 入会失败或异常结束会议的原因，通过 AMSDKMeetingCallBack.onError 回调。
 */
enum class AMSDKErrorCode {
    /** 当前状态下不能调用该方法，如入会中再次入会 */
    INVALID_INVOCATION,
    /** 会议配置缺失或非法 */
    ILLEGAL_PARAMETERS,
    /** 入会前的初始化失败 */
    INITIALIZE_FAILED,
    /** 麦克风等权限未授予 */
    PERMISSION_NOT_GRANTED,
    JOIN_MEETING_TIMEOUT,
    UNEXPECTED_STATUS,
    MEDIA_NEGOTIATION_FAILED,
    MEDIA_SERVER_CONNECT_FAILED,
    MEDIA_ROOM_LOCKED,
    MEDIA_ROOM_FULL,
    MEDIA_ROOM_NOT_EXIST
}
