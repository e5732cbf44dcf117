package com.obravex.meeting.api.device

/**
 * 设备的连接方式：内置、蓝牙或 USB（有线耳机也按 USB 报告）。
 */
enum class AMSDKMediaDeviceTransportType {
    TRANSPORT_TYPE_BUILT_IN,
    TRANSPORT_TYPE_BLUETOOTH,
    TRANSPORT_TYPE_USB
}
