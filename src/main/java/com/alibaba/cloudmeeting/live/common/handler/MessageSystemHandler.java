/*
 * Builds MessageSystemEntity objects from system text messages. getPowermsgEntity delegates to
 * handlePowerMsg, which accepts only a TextPowerMessage of type 101, logs its text and builds the
 * entity from non-empty text; any other input, or any exception, gives null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.entity.MessageSystemEntity;
import com.obravex.common.log.Logger;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;

/**
 * message system Handler
 */
public class MessageSystemHandler implements MessageHandler {
    private static final String TAG = Logger.tagOf(MessageSystemHandler.class);

    @Override
    public MessageBaseEntity getPowermsgEntity(PowerMessage message) {
        return handlePowerMsg(message);
    }

    /**
     * powermsg系统消息解析 返回MessageSystemEntity entity
     */
    private MessageSystemEntity handlePowerMsg(PowerMessage msg) {
        // Type 101 is the code MessageFactoryImpl sends to its text routing, where text beginning
        // with "sys." selects this handler.
        if (!(msg instanceof TextPowerMessage) || msg.type != 101) {
            return null;
        }

        try {
            String message = ((TextPowerMessage) msg).text;
            Logger.infoFormat("LiveMessage", TAG, "system msg: %s", message);
            if (TextUtils.isEmpty(message)) {
                return null;
            }

            return MessageSystemEntity.getInstance(message);
        } catch (Exception e) {
            // Failures while building the entity are logged, not rethrown, so the caller sees
            // null.
            Logger.errorThrowable("LiveMessage", TAG, "system msg error: %s", e);
        }

        return null;
    }
}
