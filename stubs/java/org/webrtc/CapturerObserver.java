// Stand-in for WebRTC's org.webrtc.CapturerObserver (the app's private WebRTC fork).
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
