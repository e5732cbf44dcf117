/*
 * A plain enum of three constants that carry no values.
 */
package com.obravex.meeting.api.device

/**
 * 音频输出端口：听筒、扬声器，其余（耳机、蓝牙等）为 UNSPECIFIED。
 */
enum class AMSDKAudioOutputDevicePort {
    UNSPECIFIED,
    RECEIVER,
    SPEAKER
}
