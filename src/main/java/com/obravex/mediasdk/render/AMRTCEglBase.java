package com.obravex.mediasdk.render;

import org.webrtc.EglBase;

/**
 * Owns the WebRTC render context that views and the media factory share.
 */
public class AMRTCEglBase {
    private EglBase webrtcEglBase;

    public AMRTCEglBase() {
        webrtcEglBase = EglBase.create();
    }

    public EglBase getWebrtcEglBase() {
        return webrtcEglBase;
    }

    public void release() {
        if (webrtcEglBase != null) {
            webrtcEglBase.release();
            webrtcEglBase = null;
        }
    }
}
