package com.obravex.mediasdk.connection;

public enum AMRTCMediaStreamEvent {
    /** The server announced a remote stream; it is not subscribed yet. */
    AMRTCMediaConnectionEventRemoteStreamAdded,
    /** The server withdrew a remote stream. */
    AMRTCMediaConnectionEventRemoteStreamRemoved,
    /** A remote stream's media arrived after subscribing; it can be played. */
    AMRTCMediaConnectionEventRemoteStreamSubscribed,
    /** A remote stream's media went away after unsubscribing or removal. */
    AMRTCMediaConnectionEventRemoteStreamUnSubscribed,
    /** The server stopped sending a stream's video. */
    AMRTCMediaConnectionEventRemoteStreamNotReceive,
    /** The server sends a stream's video again. */
    AMRTCMediaConnectionEventRemoteStreamReceive,
    /** A stream's network grade changed (see AMRTCMediaStream.getNetGrade). */
    AMRTCMediaConnectionEventNetGrade,
    /** A stream's network status changed (see AMRTCMediaStream.getNetStatus). */
    AMRTCMediaConnectionEventNetWeak
}
