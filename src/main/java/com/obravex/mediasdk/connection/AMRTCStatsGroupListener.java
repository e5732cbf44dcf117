package com.obravex.mediasdk.connection;

/**
 * Gets the media stats as a JSON array of reports ({"id","type","timestamp","values":{...}}), or
 * null when there is no media connection to ask.
 */
public interface AMRTCStatsGroupListener {
    void onGetStatsGroup(String mediaStats);
}
