// Stand-in for WebRTC's org.webrtc.AudioSource (the app's private WebRTC fork): records nothing.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
