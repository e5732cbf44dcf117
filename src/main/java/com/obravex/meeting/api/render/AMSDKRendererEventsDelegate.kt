/*
 * Adapts AMRTCRenderEvents to a caller's AMSDKRendererEvents, passing frame-resolution and
 * first-frame callbacks through unchanged. After clearEvents, both overrides find a null target
 * and drop the callback.
 */
package com.obravex.meeting.api.render

import com.obravex.mediasdk.render.AMRTCRenderEvents

internal class AMSDKRendererEventsDelegate : AMRTCRenderEvents {
    private var events: AMSDKRendererEvents?

    constructor(events: AMSDKRendererEvents?) : super() {
        this.events = events
    }

    /**
     * The render views call this from release.
     */
    fun clearEvents() {
        events = null
    }

    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        events?.onFrameResolutionChanged(videoWidth, videoHeight, rotation)
    }

    override fun onFirstFrameRendered() {
        events?.onFirstFrameRendered()
    }
}
