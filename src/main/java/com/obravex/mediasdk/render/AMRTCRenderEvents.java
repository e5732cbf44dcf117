package com.obravex.mediasdk.render;

/**
 * Called on the frame thread, not the main thread.
 */
public interface AMRTCRenderEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
}
