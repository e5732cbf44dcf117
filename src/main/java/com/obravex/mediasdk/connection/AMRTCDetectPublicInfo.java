package com.obravex.mediasdk.connection;

/**
 * This device's public address as a STUN or TURN server saw it.
 */
public class AMRTCDetectPublicInfo {
    public final String url;
    public final String ip;
    public final int port;

    public AMRTCDetectPublicInfo(String url, String ip, int port) {
        this.url = url;
        this.ip = ip;
        this.port = port;
    }
}
