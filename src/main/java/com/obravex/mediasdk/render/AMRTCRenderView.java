package com.obravex.mediasdk.render;

import org.webrtc.VideoSink;

/**
 * A view a stream's video track renders into.
 */
public interface AMRTCRenderView extends VideoSink {
    void setMirror(boolean mirror);

    /**
     * Whether the stream releases this view when it stops playing; otherwise its owner does.
     */
    boolean isAutoRelease();

    void release();

    boolean isReleased();
}
