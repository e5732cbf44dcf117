package com.obravex.meeting.api.device

//媒体设备基类
open class AMSDKMediaDevice(
    val deviceId: String, private val deviceName: String, private val type: AMSDKMediaDeviceType,
    val transportType: AMSDKMediaDeviceTransportType
)
