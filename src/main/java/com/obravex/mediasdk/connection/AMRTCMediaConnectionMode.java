package com.obravex.mediasdk.connection;

/**
 * Client: this side creates the session and offers. Server: the server holds the session and
 * offers, this side answers.
 */
public enum AMRTCMediaConnectionMode {
    AMRTCMediaConnectionModeClient,
    AMRTCMediaConnectionModeServer
}
