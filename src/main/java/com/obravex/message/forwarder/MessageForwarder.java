package com.obravex.message.forwarder;

import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.request.MessageRequestListener;

/**
 * Sends the app's messages and requests to the message channel.
 */
public interface MessageForwarder {
    void forwarderMsg(MessageBaseEntity entity);

    void sendRequest(MessageRequestListener listener);

    void setListener(MessageForwarderListener listener);
}
