package com.obravex.meeting.api.device

/**
 * 摄像头设备
 */
class AMSDKCameraDevice(
    deviceId: String,
    deviceName: String,
    transportType: AMSDKMediaDeviceTransportType = AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN,
    val facing: AMSDKCameraDeviceFacing = AMSDKCameraDeviceFacing.UNSPECIFIED
) : AMSDKMediaDevice(deviceId, deviceName, AMSDKMediaDeviceType.TYPE_VIDEO_INPUT, transportType)
