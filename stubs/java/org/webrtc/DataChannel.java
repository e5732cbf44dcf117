// Stand-in for WebRTC's org.webrtc.DataChannel (the app's private WebRTC fork): opens when its
// peer connection's ICE connects and closes when that fails or the connection closes. No peer is
// behind it, so no message arrives.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel() {
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        observer = null;
        state = State.CLOSED;
    }

    void setState(State newState) {
        if (state == newState || state == State.CLOSED) {
            return;
        }
        state = newState;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }
}
