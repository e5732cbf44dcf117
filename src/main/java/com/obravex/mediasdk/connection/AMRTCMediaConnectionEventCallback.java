package com.obravex.mediasdk.connection;

import com.obravex.mediasdk.stream.AMRTCMediaStream;

/**
 * What a media connection reports, on its own thread.
 */
public interface AMRTCMediaConnectionEventCallback {
    void onRTCConnectionEvent(AMRTCMediaConnectionEvent eventCode);

    void onStreamEvent(AMRTCMediaStreamEvent eventCode, AMRTCMediaStream mediaStream);

    /**
     * The call ended: the server's hangup cause (200 by default), 606 for the answer to this side's
     * hangup, 601 when media never connected, 602 when ICE restarts stopped bringing it back,
     * 10001 when registration was refused and 10002 when the signalling channel could not be
     * opened again.
     */
    void onHangUp(int code, String reason);

    /**
     * The server answered a request with this error code.
     */
    void onSignalError(int errorCode, String errorMsg);

    void onRing(boolean ringBack);

    /**
     * A text message on the data channel.
     */
    void onData(String data);

    /**
     * A notice of the media engine; 2 is whistling noise. The WebRTC stand-in sends none.
     */
    void onWebRtcMsg(int message);
}
