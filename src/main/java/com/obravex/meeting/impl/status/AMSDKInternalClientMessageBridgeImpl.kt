/*
 * Status bridge with no token step: as soon as the channel connects, it sends the member-list
 * request (eventId 10001 with the appointment id on the status topic) and then tells the observer
 * that the bridge is connected.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJson

internal class AMSDKInternalClientMessageBridgeImpl(
        //采用通用的WebSocket连接
        msgChannel: AMSDKMessageChannel,
        //会议ID
        appointmentId: Long,
        //内部消息监听，用来监听会议状态、入会状态、用户进入、离开会议等
        msgObserver: AMSDKClientMessageObserver?
) : AMSDKBaseClientMessageBridge(msgChannel, appointmentId, msgObserver) {

    override val logTag = "AMSDKInternalWSMessage"

    /**
     * 建立通道后开启获取会议的成员列表/呼叫状态
     */
    fun startStatusEvent() {
        AMSDKLogger.debug(logTag, "start send status event")
        AMSDKMonitor.recordProgress("meeting.memberList")

        val msg = buildJson {
                put2("eventId", 10001)
                put2("appointmentId", appointmentId)
            }

        // The request is sent without a callback, so onBridgeConnected fires whether or not the
        // send succeeds.
        messageChannel.sendMessage(AMSDKChannelMsgBody(
                topic = AMSDKChannelMsgBody.Companion.MSG_TOPIC_STATUS,
                msgType = "memberlist",
                content = msg
        ), null)
    }

    override fun onConnected() {
        AMSDKLogger.debug(logTag, "transport on connected--")

        startStatusEvent()
        messageObserver?.onBridgeConnected()
    }

}
