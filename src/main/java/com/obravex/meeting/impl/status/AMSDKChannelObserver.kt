/*
 * Callbacks a channel delivers to observers added through addChannelObserver: connection lifecycle
 * plus each received message with its type and sender.
 */
package com.obravex.meeting.impl.status

internal interface AMSDKChannelObserver {
    fun onConnected()
    fun onReconnecting()
    fun onDisconnect(errorMsg: String)
    fun onReceived(type: String, message: AMSDKWSMessageResponse, from: String)
    /**
     * The body is empty by default, so implementers need not override it.
     */
    fun doNothing() {

    }

}
