/*
 * Holds what a view's setters and the frame thread share. init arms the state with an events
 * target and zeroes the last frame size, and release disarms it once. onFrame compares each frame
 * with the last one under the lock, then calls the events outside it.
 */
package com.obravex.mediasdk.render;

import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * What both render views keep: their settings and the frame size seen last. Frames count only
 * between init and release. The first frame reports its size, then first-frame-rendered; later
 * frames report only size or rotation changes.
 */
class AMRTCRenderState {
    private AMRTCRenderEvents events;
    private boolean initialized;
    private boolean released;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    boolean mirror;
    RendererCommon.ScalingType scalingTypeMatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    RendererCommon.ScalingType scalingTypeMismatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    /**
     * Calling init after release arms the state again: released is cleared and the next frame
     * counts as the first.
     */
    synchronized void init(AMRTCRenderEvents events) {
        this.events = events;
        initialized = true;
        released = false;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    /**
     * Returns true only for the first call, so a caller can free its own resources exactly once;
     * later calls return false.
     */
    synchronized boolean release() {
        if (released) {
            return false;
        }
        released = true;
        events = null;
        return true;
    }

    synchronized boolean isReleased() {
        return released;
    }

    void onFrame(VideoFrame frame) {
        AMRTCRenderEvents target;
        boolean sizeChanged;
        boolean first;
        synchronized (this) {
            if (!initialized || released) {
                return;
            }
            target = events;
            // With the zeroed fields, a first 640x480 frame at rotation 0 reports its size; an
            // identical later frame reports nothing, while rotation 90 reports 480x640 through the
            // rotated sizes.
            sizeChanged = frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            first = !firstFrameRendered;
            firstFrameRendered = true;
        }
        // The target is read under the lock and called outside it, so a callback that calls
        // release cannot block on this lock; a null target still records the frame.
        if (target == null) {
            return;
        }
        if (sizeChanged) {
            target.onFrameResolutionChanged(frame.getRotatedWidth(), frame.getRotatedHeight(), frame.getRotation());
        }
        if (first) {
            target.onFirstFrameRendered();
        }
    }
}
