/*
 * Callback for reporting soft keyboard show or hide changes.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

interface KeyBoardStatusObserver {
    fun onKeyboardStatusChanged(show: Boolean)
}
