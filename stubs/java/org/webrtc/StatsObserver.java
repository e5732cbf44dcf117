// Stand-in for WebRTC's org.webrtc.StatsObserver (the app's private WebRTC fork).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
