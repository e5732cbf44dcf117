/*
 * A plain two-constant enum with no fields or methods.
 */
package com.obravex.meeting.api.device

/**
 * 媒体设备类型：音频输出设备或摄像头。
 */
enum class AMSDKMediaDeviceType {
    TYPE_AUDIO_OUTPUT,
    TYPE_VIDEO_INPUT
}
