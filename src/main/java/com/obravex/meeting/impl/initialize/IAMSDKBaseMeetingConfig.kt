package com.obravex.meeting.impl.initialize

/**
 * What every way of joining shares; the initializer is chosen by the concrete config type.
 */
internal interface IAMSDKBaseMeetingConfig {
    val commonConfig: AMSDKCommonMeetingConfig
}
