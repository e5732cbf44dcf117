package com.obravex.mediasdk.connection;

/**
 * A STUN or TURN server: its url ("turn:host:port?transport=udp") and credentials.
 */
public class AMRTCIceServer {
    public final String url;
    public final String username;
    public final String credential;

    public AMRTCIceServer(String url, String username, String credential) {
        this.url = url;
        this.username = username;
        this.credential = credential;
    }
}
