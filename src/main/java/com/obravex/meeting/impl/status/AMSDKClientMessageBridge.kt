package com.obravex.meeting.impl.status

/**
 * Carries meeting status events from a message channel to one observer.
 */
internal interface AMSDKClientMessageBridge {
    fun connect()

    fun disconnect()

    fun isConnected(): Boolean

    fun updateMessageObserver(observer: AMSDKClientMessageObserver?)
}
