/*
 * Reads the like count from a type 102 push message and wraps it in a MessageDigEntity.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import com.alibaba.cloudmeeting.live.common.message.entity.MessageDigEntity;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.CountPowerMessage;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 点赞消息
 */
public class MessageDigHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageDigHandler.class);

    @Override
    public MessageDigEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handleDigMsg(powerMessage);
    }

    private MessageDigEntity handleDigMsg(PowerMessage powerMessage) {
        MessageDigEntity ret = null;
        if (powerMessage == null || powerMessage.type != 102) {
            return null;
        }
        try {
            // The cast assumes a type 102 message is a CountPowerMessage; if it is not, the
            // ClassCastException is caught and null is returned.
            CountPowerMessage countPowerMessage = (CountPowerMessage) powerMessage;
            long digCount = 0;
            // A null value leaves the count at 0, so a type 102 message without counts still
            // yields an entity with zero likes.
            if (countPowerMessage.value != null) {
                digCount = countPowerMessage.value.get("dig");
            }
            Logger.infoFormat("LiveMessage", TAG, "dig msg: %d", digCount);
            ret = MessageDigEntity.getInstance(digCount);
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "dig msg error: %s", e);
        }
        return ret;
    }
}
