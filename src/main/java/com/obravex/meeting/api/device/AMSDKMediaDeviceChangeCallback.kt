package com.obravex.meeting.api.device

/**
 * 媒体设备变化回调，均在主线程回调。
 */
interface AMSDKMediaDeviceChangeCallback {
    /**
     * 音频输出设备切换，如插入耳机、连接蓝牙
     */
    fun onAudioOutputDeviceChanged(device: AMSDKMediaDevice)

    /**
     * 设备插入（isAdd 为 true）或拔出
     */
    fun onMediaDeviceChange(isAdd: Boolean, device: AMSDKMediaDevice)

    /**
     * 摄像头切换完成
     */
    fun onVideoInputDeviceChanged(device: AMSDKMediaDevice)
}
