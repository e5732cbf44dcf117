package com.obravex.mediasdk.signal;

import com.alibaba.fastjson.JSONObject;

import org.webrtc.SessionDescription;

/**
 * What the signalling connection reports. Called on the transport's and the connection's own
 * threads.
 */
public interface AMRTCMediaSignalingConnectionCallback {
    /**
     * The session exists on the server: the create response came, or no create was needed.
     */
    void connectSignaling(boolean connected);

    void signalingConnectedFailed(JSONObject info);

    void onGetSignalChannelOpenState(boolean open);

    void onGetSignalStateToSls(JSONObject info);

    void getSignalResponseError(JSONObject response);

    /**
     * A remote description to apply as an answer.
     */
    void answerSignaling(SessionDescription sdp);

    /**
     * A remote description of the given type ("offer", "answer") from the message msg.
     */
    void getRemoteSdp(String sdp, String type, JSONObject msg);

    void getStreamChange(JSONObject body, boolean added);

    void hangupSignaling(JSONObject body, boolean isRequest);

    void ringSignaling(JSONObject body);

    void onNetGrade(JSONObject body);

    void onNetWeak(JSONObject body);

    void onCloseVideo(JSONObject body);

    void onOpenVideo(JSONObject body);
}
