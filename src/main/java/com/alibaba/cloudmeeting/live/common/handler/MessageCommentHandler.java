/*
 * Converts a push message of type 101 into a MessageCommentEntity. The entity is built from the
 * sender's userId, the from value and the text returned by MessageUtils.handleTextMsg. Null input,
 * another type, empty text or any exception gives null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageCommentEntity;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 评论消息
 */
public class MessageCommentHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageCommentHandler.class);

    @Override
    public MessageCommentEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageCommentEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageCommentEntity ret = null;
        // MessageGiftHandler accepts the same type 101, so which entity a type 101 message becomes
        // depends on which handler receives it.
        if (powerMessage == null || powerMessage.type != 101) {
            return null;
        }
        try {
            String data = MessageUtils.handleTextMsg(powerMessage);
            if (!TextUtils.isEmpty(data)) {
                ret = MessageCommentEntity.getInstance(powerMessage.userId, powerMessage.from, data);
            }
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "comment msg error: %s", e);
        }
        return ret;
    }
}
