/*
 * Holds member-join settings: the shared common config plus user, member, token, domain and client
 * app identifiers, exposed through IAMSDKWSMeetingConfig.
 */
package com.obravex.meeting.impl.initialize

internal class AMSDKMemberMeetingConfig(
    override val commonConfig: AMSDKCommonMeetingConfig,
    override val userId: String,
    override val userName: String?,
    override val memberUuid: String,
    override val meetingToken: String,
    override val meetingDomain: String,
    override val clientAppId: String
) : IAMSDKWSMeetingConfig
