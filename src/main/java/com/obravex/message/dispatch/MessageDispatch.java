package com.obravex.message.dispatch;

import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * Receives what the message channel delivers for a subscribed topic.
 */
public interface MessageDispatch {
    void onDispatch(PowerMessage message);

    void onError(int errorType, Object message);
}
