/*
 * Callbacks from LiveAnchorPresenter to the host screen: the five abstract methods report
 * permission and live start or end results, and the defaulted ones take forwarded meeting events.
 */
package com.alibaba.live.anchor.detail

import com.obravex.meeting.api.AMSDKMeetingStatus

interface LiveAnchorView {

    fun onPermissionGranted()

    fun onPermissionDenied(summary: String)

    fun onLiveStarted()

    fun onLiveEnded()

    fun onLiveStartFailed(msg: String?)

    // IMeetingView
    fun onMeetingJoined() {
    }

    fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
    }

    fun onMeetingFinish(finishNotice: String?, userAction: Boolean) {
    }

    fun finishView() {
    }

    fun onError(errorMsg: String, roomFull: Boolean) {
    }
}
