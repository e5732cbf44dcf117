// Stand-in for WebRTC's org.webrtc.VideoCapturer (the app's private WebRTC fork).
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
