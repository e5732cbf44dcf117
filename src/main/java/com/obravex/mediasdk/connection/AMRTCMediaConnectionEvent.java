package com.obravex.mediasdk.connection;

public enum AMRTCMediaConnectionEvent {
    /** The media session exists on the server; the local stream can be published. */
    AMRTCMediaConnectionEventConnected,
    /** Media is connected (again). */
    AMRTCMediaConnectionEventMediaNegotiationSuccess,
    /** Media was connected and got lost; an ICE restart may bring it back. */
    AMRTCMediaConnectionEventMediaNegotiationFailed,
    AMRTCMediaConnectionEventDataChannelConnectedFailed,
    AMRTCMediaConnectionSignalingChannelStateOpen,
    AMRTCMediaConnectionSignalingChannelStateClose
}
