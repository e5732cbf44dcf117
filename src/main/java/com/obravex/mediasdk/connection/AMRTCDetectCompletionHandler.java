package com.obravex.mediasdk.connection;

import java.util.List;

/**
 * Gets what a local TURN detection found, fastest relay first. The return value is not used.
 */
public interface AMRTCDetectCompletionHandler {
    boolean onDetectComplete(List<AMRTCDetectPublicInfo> publicInfos, List<AMRTCDetectRelayInfo> relayInfos,
                             String localIp);
}
