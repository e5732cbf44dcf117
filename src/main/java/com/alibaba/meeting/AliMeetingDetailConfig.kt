/*
 * Serializable data class of meeting settings; every field has a default, an empty string or null
 * for rateLink.
 */
package com.alibaba.meeting

import java.io.Serializable

data class AliMeetingDetailConfig(
    val meetingAppId: String = "",
    val meetingToken: String = "",
    val meetingDomain: String = "",
    val meetingCode: String = "",
    val meetingUUID: String = "",
    val memberUUID: String = "",
    val rateLink: String? = null
): Serializable
