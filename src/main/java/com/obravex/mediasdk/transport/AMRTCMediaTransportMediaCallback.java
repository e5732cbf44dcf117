package com.obravex.mediasdk.transport;

import com.alibaba.fastjson.JSONObject;

/**
 * Hears what the transport's channel does. Called on the channel's threads.
 */
public interface AMRTCMediaTransportMediaCallback {
    void onConnectState(AMRTCMediaTransportState transportState);

    void onReceiveMediaMessage(JSONObject signalMsg);

    void onMediaSid(String sid);

    void onRegisterFailed(JSONObject response);

    void onReconnectedFailed();
}
