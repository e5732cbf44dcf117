package com.obravex.meeting.impl.initialize

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.api.network.AMSDKNetworkCallClient

/**
 * Joins through the HTTP initializer: meeting info, ICE servers and client config come from
 * networkClient. bizInfo, when given, replaces the biz params built from the meeting info.
 */
internal interface IAMSDKHTTPMeetingConfig : IAMSDKBaseMeetingConfig {
    val networkClient: AMSDKNetworkCallClient?
    val bizInfo: JSONObject?
}
