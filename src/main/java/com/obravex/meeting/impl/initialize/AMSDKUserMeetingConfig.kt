package com.obravex.meeting.impl.initialize

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.api.network.AMSDKNetworkCallClient

/**
 * 主动加入会议
 */
internal class AMSDKUserMeetingConfig(
    override val commonConfig: AMSDKCommonMeetingConfig,
    val userId: String?,
    override val networkClient: AMSDKNetworkCallClient?,
    override val bizInfo: JSONObject?
) : IAMSDKHTTPMeetingConfig
