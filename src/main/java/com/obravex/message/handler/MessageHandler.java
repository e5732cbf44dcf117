package com.obravex.message.handler;

import com.obravex.message.entity.MessageBaseEntity;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * Turns one delivered message into the app's entity, or null when it can't.
 */
public interface MessageHandler {
    MessageBaseEntity getPowermsgEntity(PowerMessage powerMessage);
}
