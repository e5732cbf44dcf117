/*
 * A surface-based video canvas that connects an AMSDKEglBase and optional AMSDKRendererEvents to
 * AMRTCSurfaceRenderView, and converts AMSDKScalingType values to WebRTC scaling types. init works
 * only once, and release cuts the caller's events off from the delegate.
 */
package com.obravex.meeting.api.render

import android.content.Context
import android.util.AttributeSet
import com.obravex.mediasdk.render.AMRTCSurfaceRenderView
import org.webrtc.RendererCommon

class AMSDKSurfaceRenderView : AMRTCSurfaceRenderView, AMSDKVideoCanvas {
    private var eventsDelegate: AMSDKRendererEventsDelegate? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * This flag is public and can be set from outside. The first init sets it and release never
     * clears it, so any later init returns without doing anything.
     */
    var initialized: Boolean = false

    @Synchronized
    fun init(eglBase: AMSDKEglBase) {
        init(eglBase, null)
    }

    @Synchronized
    fun init(eglBase: AMSDKEglBase,rendererEvents: AMSDKRendererEvents?) {
        if (initialized) {
            return
        }
        initialized = true
        // A delegate is made only when events are given, so a null rendererEvents means the base
        // init receives a null listener.
        eventsDelegate = if (rendererEvents == null) null else AMSDKRendererEventsDelegate(rendererEvents)
        // The base gets the raw WebRTC EGL context. If rtcEglBase or webrtcEglBase is null, null
        // is passed on instead.
        init(
            eglBase.rtcEglBase?.webrtcEglBase?.eglBaseContext,
            eventsDelegate
        )
    }

    override fun setScalingType(scalingType: AMSDKScalingType) {
        setScalingType(transScalingType(scalingType))
    }

    override fun setScalingType(
        scalingTypeMatchOrientation: AMSDKScalingType,
        scalingTypeMismatchOrientation: AMSDKScalingType
    ) {
        setScalingType(
            transScalingType(scalingTypeMatchOrientation),
            transScalingType(scalingTypeMismatchOrientation)
        )
    }

    private fun transScalingType(type: AMSDKScalingType): RendererCommon.ScalingType {
        return when (type) {
            AMSDKScalingType.SCALE_ASPECT_FIT -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
            AMSDKScalingType.SCALE_ASPECT_FILL -> RendererCommon.ScalingType.SCALE_ASPECT_FILL
            AMSDKScalingType.SCALE_ASPECT_BALANCED -> RendererCommon.ScalingType.SCALE_ASPECT_BALANCED
        }
    }

    override fun release() {
        super.release()
        eventsDelegate?.clearEvents()
    }
}
