/*
 * Keeps at most one forwarder listener, held weakly, and runs the forwarding step. Subclasses
 * supply only the send step to the channel.
 */
package com.obravex.message.forwarder;

import com.obravex.message.entity.MessageBaseEntity;

import java.lang.ref.WeakReference;

/**
 * Forwards an entity: the listener sees it first, then the subclass sends it to the channel.
 */
public abstract class MessageForwarderAbstract implements MessageForwarder {
    /**
     * Held weakly so the forwarder does not keep the listener alive. Once the listener is
     * collected, messages are still sent but nobody is told.
     */
    private WeakReference<MessageForwarderListener> listenerRef;

    @Override
    public void setListener(MessageForwarderListener listener) {
        // Each call replaces the previous listener.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void forwarderMsg(MessageBaseEntity entity) {
        // A null entity is neither shown to the listener nor sent.
        if (entity == null) {
            return;
        }
        // listenerRef is null until setListener is first called.
        MessageForwarderListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onForwarderMsg(entity);
        }
        sendMsgToPowermsg(entity);
    }

    protected abstract void sendMsgToPowermsg(MessageBaseEntity entity);
}
