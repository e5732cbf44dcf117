package com.obravex.meeting.impl.initialize

/**
 * Joins through the WebSocket initializer, which opens a channel to meetingDomain with
 * meetingToken. A userId of "-1" marks a guest, who registers with meetingUuid and userName.
 */
internal interface IAMSDKWSMeetingConfig : IAMSDKBaseMeetingConfig {
    val userId: String
    val userName: String?
    val memberUuid: String
    val meetingToken: String
    val meetingDomain: String
    val clientAppId: String
}
