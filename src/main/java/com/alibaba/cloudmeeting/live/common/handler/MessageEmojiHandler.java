/*
 * Builds a MessageEmojiEntity from a push message of the emoji sub-type. The payload string from
 * MessageUtils.handleCommonMsg is parsed as JSON, and then the sender's userId and from value are
 * copied from the envelope. A message is accepted only if the parsed entity has a non-empty url.
 * Otherwise, as for null input, another type, an empty payload or an exception, null is returned.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageEmojiEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 表情消息
 */
public class MessageEmojiHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageEmojiHandler.class);

    @Override
    public MessageEmojiEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageEmojiEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageEmojiEntity ret = null;
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.EMOJI_MSG) {
            return null;
        }
        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            if (!TextUtils.isEmpty(data)) {
                MessageEmojiEntity msg = JSON.parseObject(data, MessageEmojiEntity.class);
                // An emoji without a url yields null rather than a half-filled entity.
                if (msg != null && !TextUtils.isEmpty(msg.url)) {
                    msg.userId = powerMessage.userId;
                    msg.from = powerMessage.from;
                    ret = msg;
                }
            }
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "emoji msg error: %s", e);
        }
        return ret;
    }
}
