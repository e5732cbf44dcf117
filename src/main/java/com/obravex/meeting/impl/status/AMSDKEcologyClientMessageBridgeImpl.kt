/*
 * Bridge that first registers the user token on the ws topic whenever the channel connects. Only
 * after the server acknowledges the token does it push the local publisher's audio and video
 * state, request the member list and report onBridgeConnected, in that order. If registration
 * fails, it records a warning event, disconnects and asks the channel to reconnect, so none of the
 * post-registration steps run.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJson

internal class AMSDKEcologyClientMessageBridgeImpl(
        //采用通用的WebSocket连接
        msgChannel: AMSDKMessageChannel,
        //会议ID
        appointmentId: Long,
        //内部消息监听，用来监听会议状态、入会状态、用户进入、离开会议等
        msgObserver: AMSDKClientMessageObserver?,
        private var userToken: String?
) : AMSDKBaseClientMessageBridge(msgChannel, appointmentId, msgObserver) {

    override val logTag = "AMSDKEcologyWSMessage"

    /**
     * 发送临时token给服务器端
     */
    private fun registerChannelForWs(token: String?, back: AMSDKMessageCallBack) {
        val content = buildJson {
            put2("token", token)
        }
        messageChannel.sendMessage(AMSDKChannelMsgBody(
                topic = AMSDKChannelMsgBody.MSG_TOPIC_WS,
                msgType ="register", content = content
        ), back)
    }

    /**
     * 建立通道后开启获取会议的成员列表/呼叫状态
     */
    fun startStatusEvent() {
        AMSDKLogger.debug(logTag, "start send status event")
        AMSDKMonitor.recordProgress("meeting.memberList")

        // eventId 10001 is the meeting-information event listed in AMSDKStateResponse, and
        // appointmentId scopes the request to this meeting.
        val msg = buildJson {
                put2("eventId", 10001)
                put2("appointmentId", appointmentId)
            }

        // A null callback means a failed send is not reported back to this bridge.
        messageChannel.sendMessage(AMSDKChannelMsgBody(
                topic = AMSDKChannelMsgBody.Companion.MSG_TOPIC_STATUS,
                msgType = "memberlist",
                content = msg
        ), null)
    }

    override fun onConnected() {
        AMSDKLogger.debug(logTag, "transport on connected--")
        // These steps are wrapped in a lambda so they run only from onSuccess, never before the
        // server has accepted the token.
        val register2WsHasDone = {

            //要确认下Publisher的状态。是否需要同步
            AMSDKInstanceHolder.meetingManager?.getPublisherClient()?.also {
                val currentVideoOn = it.isVideoOn()
                val currentAudioOn = it.isAudioOn()
                AMSDKLogger.debug(logTag, "sync publisher status, video:$currentVideoOn audio:$currentAudioOn")
                // This re-applies the current local state rather than toggling it: video on gives
                // muteVideo(false) and video off gives muteVideo(true), which keeps the server in
                // line with the publisher.
                it.muteVideo(!currentVideoOn, null)
                it.muteAudio(!currentAudioOn, null)
            }

            startStatusEvent()
            messageObserver?.onBridgeConnected()
        }

        registerChannelForWs(userToken, object: AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                register2WsHasDone()
            }
            override fun onFailed(errCode: String, errMsg: String) {
                AMSDKMonitor.logEvent(category = "conference",
                        event = "WSReconnectWarn",
                        extendArgs = mapOf("warnCode" to errCode, "warnMsg" to errMsg))
                // The bridge is torn down before the reconnect request, so the failed session is
                // not left half-registered while a new connection starts.
                disconnect()
                messageChannel.startReconnect()
            }
        })
    }

    companion object {

    }


}
