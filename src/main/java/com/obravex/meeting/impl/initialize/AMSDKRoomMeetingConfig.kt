/*
 * Holds room-join settings: the common config, room uuid, appointment id, MCU flag, optional
 * network client and biz info, exposed through IAMSDKHTTPMeetingConfig.
 */
package com.obravex.meeting.impl.initialize

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.api.network.AMSDKNetworkCallClient

internal class AMSDKRoomMeetingConfig(
    override val commonConfig: AMSDKCommonMeetingConfig,
    val roomUuid: String,
    val appointmentId: Long,
    val isMcu: Boolean,
    override val networkClient: AMSDKNetworkCallClient?,
    override val bizInfo: JSONObject?
) : IAMSDKHTTPMeetingConfig
