package com.obravex.mediasdk.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * A SurfaceView a video track renders into. It reports the frames it gets to its render events;
 * the WebRTC stand-in carries no pixels, so nothing is drawn.
 */
public class AMRTCSurfaceRenderView extends SurfaceView implements AMRTCRenderView {
    private final AMRTCRenderState mState = new AMRTCRenderState();

    public AMRTCSurfaceRenderView(Context context) {
        super(context);
    }

    public AMRTCSurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null shared context is accepted; frames count from here until release.
     */
    public void init(EglBase.Context sharedContext, AMRTCRenderEvents rendererEvents) {
        mState.init(rendererEvents);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        setScalingType(scalingType, scalingType);
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
                               RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        mState.scalingTypeMatchOrientation = scalingTypeMatchOrientation;
        mState.scalingTypeMismatchOrientation = scalingTypeMismatchOrientation;
        requestLayout();
    }

    @Override
    public void setMirror(boolean mirror) {
        mState.mirror = mirror;
    }

    @Override
    public boolean isAutoRelease() {
        return false;
    }

    @Override
    public void release() {
        mState.release();
    }

    @Override
    public boolean isReleased() {
        return mState.isReleased();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        mState.onFrame(frame);
    }
}
