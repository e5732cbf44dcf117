package com.obravex.meeting.api.logger

/**
 * SDK 日志输出接口，由接入方实现并通过 AMSDKMeetingConfig 的 loggerPrinter 传入。event 接收 SDK 的埋点事件。
 */
interface AMSDKLoggerPrinter {
    fun printInfo(tag: String, msg: String)

    fun printDebug(tag: String, msg: String)

    fun printWarn(tag: String, msg: String)

    fun printError(tag: String, msg: String, throwable: Throwable?)

    fun event(module: String, event: String, params: Map<String, String>?)
}
