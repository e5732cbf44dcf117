/*
 * Wraps an AMRTCEglBase; the public constructor always creates a new one.
 */
package com.obravex.meeting.api.render

import com.obravex.mediasdk.render.AMRTCEglBase

class AMSDKEglBase private constructor(rtcEglBase: AMRTCEglBase?) {
    val rtcEglBase: AMRTCEglBase? = rtcEglBase

    constructor() : this(AMRTCEglBase())
}
