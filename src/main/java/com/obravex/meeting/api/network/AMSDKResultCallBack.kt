package com.obravex.meeting.api.network

/**
 * 带结果的异步回调。onSuccess 的结果可能为空；onFailed 带错误码和可能为空的错误信息。
 * T is only consumed, so a callback for a wider type (such as T?) can stand in for T.
 */
abstract class AMSDKResultCallBack<in T> {
    abstract fun onSuccess(t: T?)

    abstract fun onFailed(errCode: String, errMessage: String?)
}
