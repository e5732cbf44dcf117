package com.obravex.meeting.api.device

/**
 * 音频输出设备
 */
class AMSDKAudioOutputDevice(
    deviceId: String,
    deviceName: String,
    transportType: AMSDKMediaDeviceTransportType,
    private val outputPort: AMSDKAudioOutputDevicePort
) : AMSDKMediaDevice(deviceId, deviceName, AMSDKMediaDeviceType.TYPE_AUDIO_OUTPUT, transportType)
