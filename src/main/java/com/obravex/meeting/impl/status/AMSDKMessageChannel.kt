/*
 * Transport contract the bridges depend on: connect, reconnect, heartbeat, observer registration,
 * a connection check, and two send forms. One form takes a structured body with an optional
 * callback; the other takes a raw string.
 */
package com.obravex.meeting.impl.status

internal interface AMSDKMessageChannel {


    /**
     * 连接通道
     */
    fun connect()

    /**
     * 重连
     */
    fun startReconnect()

    /**
     * 开启心跳
     */
    fun startHeatBeat()

    /**
     * 断开通道
     */
    fun disconnect(notifyDisConnect: Boolean = true)

    /**
     * 监听通道消息
     */
    fun addChannelObserver(msgObserver: AMSDKChannelObserver?)

    /**
     * 移除通道消息监听
     */
    fun removeChannelObserver(msgObserver: AMSDKChannelObserver?)

    /**
     * 通道连接状态
     */
    fun isConnected(): Boolean

    /**
     * 对通道发出消息
     */
    fun sendMessage(body: AMSDKChannelMsgBody, callBack: AMSDKMessageCallBack?)

    /**
     * 对通道发出消息
     */
    fun sendMessage(content:String)

}
