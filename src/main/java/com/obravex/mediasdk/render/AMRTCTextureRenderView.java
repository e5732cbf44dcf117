package com.obravex.mediasdk.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * A TextureView a video track renders into, usable inside scrolling or animated layouts. It
 * reports the frames it gets to its render events; the WebRTC stand-in carries no pixels, so
 * nothing is drawn.
 */
public class AMRTCTextureRenderView extends TextureView implements AMRTCRenderView {
    private final AMRTCRenderState mState = new AMRTCRenderState();
    private final String mResourceName;

    public AMRTCTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr, String resourceName) {
        super(context, attrs, defStyleAttr);
        mResourceName = resourceName;
    }

    /**
     * A null eglBase is accepted; frames count from here until release.
     */
    public void init(AMRTCEglBase eglBase, AMRTCRenderEvents rendererEvents) {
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

    @Override
    public String toString() {
        return mResourceName != null ? mResourceName : super.toString();
    }
}
