/*
 * Called off the main thread, so any UI work must be posted there.
 */
package com.obravex.meeting.api.render

/**
 * 视频渲染事件，由渲染线程回调。
 */
interface AMSDKRendererEvents {
    fun onFirstFrameRendered()

    fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
}
