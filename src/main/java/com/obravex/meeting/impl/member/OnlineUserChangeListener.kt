package com.obravex.meeting.impl.member

/**
 * Told the number of online users and meeting rooms whenever a client goes on- or offline.
 */
internal interface OnlineUserChangeListener {
    fun onOnlineUserChanged(size: Int)
}
