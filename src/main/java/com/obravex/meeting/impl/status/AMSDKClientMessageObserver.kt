/*
 * Callbacks a client message bridge raises to the meeting layer. In both bridges shown,
 * onBridgeConnected fires only after the member-list request has been sent on the newly connected
 * channel.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.impl.member.AMSDKDeviceMsg
import com.obravex.meeting.impl.member.AMSDKUserMsg

internal interface AMSDKClientMessageObserver {
    fun onUserMsg(type: Int, message: List<AMSDKUserMsg>)
    fun onChatMessage(msg: AMSDKChatMessage)
    fun onDeviceMsg(message: AMSDKDeviceMsg, isInit: Boolean)
    fun onMuteRequest(msg: AMSDKMuteRequest)
    fun onBridgeConnected()
    fun onQuit()
    fun onReconnecting()
    fun onDisconnect(errorMsg: String)
}
