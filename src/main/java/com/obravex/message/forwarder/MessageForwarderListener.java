package com.obravex.message.forwarder;

import com.obravex.message.entity.MessageBaseEntity;

/**
 * Told of each message the app forwards, so the room shows its own messages at once.
 */
public interface MessageForwarderListener {
    void onForwarderMsg(MessageBaseEntity entity);
}
