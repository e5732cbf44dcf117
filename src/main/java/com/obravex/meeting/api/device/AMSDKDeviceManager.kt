/*
 * Abstract device API exposed as a lazily created process-wide singleton. The first getInstance
 * call loads the implementation class by name through its Context constructor, and every later
 * call returns that cached object. Its methods cover speaker control, audio routing, camera
 * switching, device-change callbacks and file playback.
 */
package com.obravex.meeting.api.device

import android.content.Context

abstract class AMSDKDeviceManager {

    companion object {

        /**
         * Volatile, so a thread that skips the lock still sees a fully published instance.
         */
        @Volatile
        private var deviceManager: AMSDKDeviceManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): AMSDKDeviceManager {
            // 双重检查，仅首次创建实现类实例
            if (deviceManager == null) {
                synchronized(AMSDKDeviceManager::class.java) {
                    if (deviceManager == null) {
                        deviceManager = Class
                            .forName(CLS_NAME)
                            .getConstructor(Context::class.java)
                            .newInstance(context) as AMSDKDeviceManager
                    }
                }
            }
            // Non-null here, because either the block assigned it or reflection threw. A throw
            // leaves the field null, so the next call tries again.
            return deviceManager!!
        }

        /**
         * Same as getInstance.
         */
        @JvmStatic
        fun getManager(context: Context?): AMSDKDeviceManager = getInstance(context)

        private const val CLS_NAME = "com.obravex.meeting.impl.device.AMSDKDeviceManagerImpl"
    }


    /**
     * 是否开启这扬声机
     */
    abstract fun isSpeakerEnabled(): Boolean

    /**
     * 开启或关闭扬声器
     */
    abstract fun enableSpeaker(enable: Boolean)

    /**
     * 获取现存设备列表
     */
    abstract fun getExistDeviceList(): MutableList<AMSDKMediaDevice>

    /**
     * 切换音频输出设备
     */
    abstract fun changeAudioOutputDevice(device: AMSDKMediaDevice)

    /**
     * 切换音频输入设备
     */
    abstract fun changeAudioInputDevice(device: AMSDKMediaDevice)

    /**
     * 切换摄像头
     */
    abstract fun switchCamera()

    /**
     * 切换摄像头，指定摄像头设备方向
     */
    abstract fun switchCamera(facing: AMSDKCameraDeviceFacing)

    abstract fun addMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback)

    abstract fun removeMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback)

    /**
     * 启动摄像头输出。
     */
    @Deprecated(message = "已废弃，请通过 AMSDKMeetingManager#getPublisherClient()#enableVideo 进行摄像头操作")
    abstract fun enableCamera(enable: Boolean)

    /**
     * 启动麦克风输出。
     */
    @Deprecated(message = "已废弃，请通过 AMSDKMeetingManager#getPublisherClient()#muteAudio 进行本地音频操作")
    abstract fun enableAudio(enable: Boolean)

    /**
     * 播放指定路径的文件
     */
    abstract fun startPlayPath(filePath: String)
}
