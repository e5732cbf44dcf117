/*
 * Abstract meeting API whose instances come from reflection: the companion loads a fixed
 * implementation class by name and calls its public no-argument constructor. Callers build a
 * config map with AMSDKMeetingConfig.Builder and pass it with an AMSDKMeetingCallBack to
 * joinMeeting. They then query members, status and stats, or leave or finish, through the same
 * instance.
 */
package com.obravex.meeting.api

import com.obravex.meeting.api.member.AMSDKMeetingClient

/**
 * 管理音视频的数据和状态，如加入会议、离开会议、获取会议成员、获取会议状态等。
 */
abstract class AMSDKMeetingManager {
    companion object {
        /**
         * Must name a subclass of AMSDKMeetingManager with a public no-argument constructor, or
         * getInstance fails at runtime.
         */
        private const val CLS_NAME = "com.obravex.meeting.impl.AMSDKMeetingManagerImpl"

        /**
         * Creates a new implementation object on every call, unlike AMSDKDeviceManager's cached
         * instance, so two calls return two distinct objects. A missing class throws
         * ClassNotFoundException, and a class of the wrong type throws ClassCastException.
         */
        @JvmStatic
        fun getInstance(): AMSDKMeetingManager =
            Class.forName(CLS_NAME).getConstructor().newInstance() as AMSDKMeetingManager

        /**
         * Same as getInstance.
         */
        @JvmStatic
        fun create(): AMSDKMeetingManager = getInstance()

    }


    /**
     * @param configs  会议信息配置，通过AMSDKMeetingConfig配置
     * @param callback 音视频会议工作流程回调接口，通过AMSDKMeetingCallBack处理会议当中遇到的各种情况
     */
    abstract fun joinMeeting(configs: Map<String, Any?>, callback: AMSDKMeetingCallBack)

    /**
     * 离开会议,可以让您离开会议。
     */
    abstract fun leaveMeeting()

    /**
     * 结束会议
     */
    abstract fun finishMeeting()

    /**
     * @param msg      聊天消息对象，参考AMSDKChatMessage。
     * @param callback 发送聊天消息结果回调，参考AMSDKActionCallBack。
     */
    abstract fun sendChatMessage(msg: AMSDKChatMessage, callback: AMSDKActionCallBack?)

    /**
     * [该接口正在开发中，暂无法使用]
     * 开始屏幕共享
     */
    @Deprecated(message = "not support currently")
    abstract fun startShareScreen()

    /**
     * [该接口正在开发中，暂无法使用]
     * 结束屏幕共享
     */
    @Deprecated(message = "not support currently")
    abstract fun stopShareScreen()

    /**
     * 当前会议状态
     */
    abstract fun getStatus(): AMSDKMeetingStatus

    /**
     * @return 发布者client
     */
    abstract fun getPublisherClient(): AMSDKMeetingClient?

    /**
     * 获取在线的会议成员
     *
     * @return 在线的会议成员列表。
     */
    abstract fun getOnlineClients(): List<AMSDKMeetingClient>

    abstract fun getClient(uuid: String?): AMSDKMeetingClient?

    /**
     * 获取所有会议成员。
     *
     * @return 所有会议成员列表。
     */
    abstract fun getAllClients(): List<AMSDKMeetingClient>

    /**
     * @return sdk版本信息。
     */
    abstract fun getSDKVersion(): String

    /**
     * @return 是否为mcu模式
     */
    abstract fun isMCU(): Boolean

    /**
     * Stats arrive through the callback rather than as a return value.
     */
    abstract fun getMediaStats(callback: AMSDKMediaStatusCallBack)

    @Deprecated(message = "deprecated")
    abstract fun getAttribute(key: String): Any?

    /**
     * 若当前设备支持美颜，打开或关闭美颜
     */
    abstract fun openBeautifier(open: Boolean)

    /**
     * 当前设备支持美颜时，返回是否开启美颜
     */
    abstract fun isBeautifierOpened(): Boolean

    /**
     * 判断当前设备是否支持美颜
     */
    abstract fun isBeautifierAvailable(): Boolean

    /**
     * 开启高清
     */
    abstract fun enableHDVideo(client: AMSDKMeetingClient, enable: Boolean)
}
