/*
 * onSuccess carries no value; the outcome is only success or failure.
 */
package com.obravex.meeting.api

/**
 * 操作结果回调，如静音、挂断、发送聊天消息。失败时只带一段错误描述，可能为空。
 */
interface AMSDKActionCallBack {
    fun onSuccess()

    fun onFailed(errorMsg: String?)
}
