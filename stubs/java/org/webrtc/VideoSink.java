// Stand-in for WebRTC's org.webrtc.VideoSink (the app's private WebRTC fork).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
