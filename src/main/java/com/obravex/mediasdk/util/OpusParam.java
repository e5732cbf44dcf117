package com.obravex.mediasdk.util;

/**
 * Opus settings written into the fmtp line by ALSdpUtils.al_sdpByModifyOpusParam. Numbers of zero
 * or less and false flags are left out of the line.
 */
public class OpusParam {
    public int maxAverageBitrate;
    public int maxPlaybackRate;
    public int minPtime;
    public boolean stereo;
    public boolean useInbandFec;
    public boolean useDtx;
    public int aaFec;
    public boolean nack;
}
