package com.obravex.meeting.api

/**
 * Receives one media stats snapshot from getMediaStats, as the JSON text the media layer reports.
 */
interface AMSDKMediaStatusCallBack {
    fun onMediaStatus(mediaStats: String)

    fun onError(errorCode: AMSDKErrorCode, errorMsg: String)
}
