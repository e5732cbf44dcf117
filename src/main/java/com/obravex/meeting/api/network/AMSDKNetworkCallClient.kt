package com.obravex.meeting.api.network

/**
 * 接入方提供的网络请求通道，SDK 通过它调用会议服务端接口（apiName 为接口路径，params 为请求参数）。
 * The client parses the response into the type the callback expects and answers through callBack.
 */
interface AMSDKNetworkCallClient {
    fun <T> networkCall(apiName: String, params: Map<String, String?>?, callBack: AMSDKResultCallBack<T>?)
}
