package com.obravex.mediasdk.connection;

/**
 * Decides per remote stream whether its video is received.
 */
public interface AMRTCMediaStreamController {
    boolean shouldDisableVideo(String streamId);
}
