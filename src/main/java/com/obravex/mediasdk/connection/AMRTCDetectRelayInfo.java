package com.obravex.mediasdk.connection;

/**
 * A relay address a TURN server gave, and how many milliseconds it took.
 */
public class AMRTCDetectRelayInfo {
    public final String url;
    public final String ip;
    public final int port;
    public final long rtt;

    public AMRTCDetectRelayInfo(String url, String ip, int port, long rtt) {
        this.url = url;
        this.ip = ip;
        this.port = port;
        this.rtt = rtt;
    }
}
