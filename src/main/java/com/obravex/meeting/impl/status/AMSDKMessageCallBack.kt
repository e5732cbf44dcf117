package com.obravex.meeting.impl.status

/**
 * Answer to one message sent on a channel. responseBody is the response's data, or its body when
 * there is no data.
 */
internal interface AMSDKMessageCallBack {
    fun onSuccess(responseBody: String?)

    fun onFailed(errCode: String, errMsg: String)
}
