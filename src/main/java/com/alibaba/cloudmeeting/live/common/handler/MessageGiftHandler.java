/*
 * Maps a type 101 push message to a MessageGiftEntity. The entity is created from the sender's
 * userId, the from value and the text returned by MessageUtils.handleTextMsg. Null input, another
 * type, empty text or an exception gives null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageGiftEntity;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 礼物消息
 */
public class MessageGiftHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageGiftHandler.class);

    @Override
    public MessageGiftEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageGiftEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageGiftEntity ret = null;
        // Type 101 is shared with MessageCommentHandler; both read the text the same way and
        // differ only in the entity they build.
        if (powerMessage == null || powerMessage.type != 101) {
            return null;
        }
        String from = powerMessage.from;
        try {
            String data = MessageUtils.handleTextMsg(powerMessage);
            if (!TextUtils.isEmpty(data)) {
                ret = MessageGiftEntity.getInstance(powerMessage.userId, from, data);
            }
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "gift msg error: %s", e);
        }
        return ret;
    }
}
