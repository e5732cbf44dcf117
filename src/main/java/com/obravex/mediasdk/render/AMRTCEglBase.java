package com.obravex.mediasdk.render;

import org.webrtc.EglBase;

/**
 * Owns the WebRTC render context the render views share.
 */
public class AMRTCEglBase {
    private final EglBase webrtcEglBase;

    public AMRTCEglBase() {
        webrtcEglBase = EglBase.create();
    }

    public EglBase getWebrtcEglBase() {
        return webrtcEglBase;
    }
}
