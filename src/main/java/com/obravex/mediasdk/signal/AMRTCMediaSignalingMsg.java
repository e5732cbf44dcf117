package com.obravex.mediasdk.signal;

import com.alibaba.fastjson.JSONObject;

/**
 * A sent request waiting for its response, with the time it went out.
 */
class AMRTCMediaSignalingMsg {
    final JSONObject msg;
    final long sendTime;
    final String requestId;

    AMRTCMediaSignalingMsg(JSONObject msg, long sendTime, String requestId) {
        this.msg = msg;
        this.sendTime = sendTime;
        this.requestId = requestId;
    }
}
