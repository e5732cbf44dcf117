/*
 * Hands outgoing entities and request listeners to the SDK message forwarder that MessageManager
 * held when this object was constructed; with no forwarder, both calls return silently.
 */
package com.obravex.message.provider.impl;

import com.obravex.message.MessageManager;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.factory.MessageFactory;
import com.obravex.message.forwarder.MessageForwarder;
import com.obravex.message.provider.MessageSendProvider;
import com.obravex.message.request.MessageRequestListener;

/**
 * 消息发送提供默认实现
 */

public class SendProviderImpl implements MessageSendProvider {
    /**
     * Read once at construction, so a forwarder set on the manager later is not picked up by this
     * instance.
     */
    private MessageForwarder forwarder = MessageManager.getInstance().getPowermsgForwarder();

    @Override
    public void sendMsg(MessageBaseEntity mbe) {
        final MessageFactory messageFactory = MessageManager.getInstance().getPowermsgFactory();
        // The entity is forwarded only when the manager also has a factory at call time; otherwise
        // it is dropped without notice.
        if (forwarder == null || messageFactory == null) {
            return;
        }
        forwarder.forwarderMsg(mbe);
    }

    @Override
    public void sendRequest(MessageRequestListener messageRequestListener) {
        if (forwarder == null) {
            return;
        }
        forwarder.sendRequest(messageRequestListener);
    }
}
