/*
 * A texture-based video canvas that mirrors the surface view. It connects an AMSDKEglBase and
 * optional AMSDKRendererEvents to AMRTCTextureRenderView, and converts AMSDKScalingType to WebRTC
 * scaling types. init has an effect only the first time it is called. release runs the base
 * release and then stops forwarding renderer events to the caller.
 */
package com.obravex.meeting.api.render

import android.content.Context
import android.util.AttributeSet
import com.obravex.mediasdk.render.AMRTCTextureRenderView
import org.webrtc.RendererCommon

class AMSDKTextureRenderView : AMRTCTextureRenderView, AMSDKVideoCanvas {
    private var eventsDelegate: AMSDKRendererEventsDelegate? = null

    /**
     * This is the full constructor, and every other constructor forwards to it with defaults for
     * what it leaves out. For example, (context, "main") becomes (context, null, 0, "main").
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0,
        resourceName: String? = null
    ) : super(context, attrs, defStyleAttr, resourceName)

    constructor(context: Context) : this(context, null, 0, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, null)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, null)

    constructor(context: Context, resourceName: String?) : this(context, null, 0, resourceName)

    /**
     * The flag is private, so only init changes it, and it stays true after release.
     */
    private var initialized: Boolean = false

    @Synchronized
    fun init(eglBase: AMSDKEglBase) {
        init(eglBase, null)
    }

    @Synchronized
    fun init(eglBase: AMSDKEglBase, rendererEvents: AMSDKRendererEvents?) {
        if (initialized) {
            return
        }
        initialized = true
        eventsDelegate = if (rendererEvents == null) null else AMSDKRendererEventsDelegate(rendererEvents)
        // Unlike the surface view, this hands over the AMRTCEglBase wrapper itself, not its WebRTC
        // EGL context.
        init(eglBase.rtcEglBase, eventsDelegate)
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

    /**
     * A view created without events has no delegate, so only the base release runs.
     */
    override fun release() {
        super.release()
        eventsDelegate?.clearEvents()
    }
}
