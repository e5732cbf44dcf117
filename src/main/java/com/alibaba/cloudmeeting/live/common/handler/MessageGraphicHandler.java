/*
 * Converts a push message of the graphic sub-type into a MessageGraphicEntity holding text and
 * images. The payload string from MessageUtils.handleCommonMsg is parsed as JSON, checked for
 * content, and then given the sender's from value and userId from the envelope. Null input,
 * another type, an empty payload, a null parse result, no content or an exception all give null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageGraphicEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description:图文消息
 */
public class MessageGraphicHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageGraphicHandler.class);

    @Override
    public MessageGraphicEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageGraphicEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageGraphicEntity ret = null;
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.GRAPHIC_MSG) {
            return null;
        }
        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            MessageGraphicEntity msg = JSON.parseObject(data, MessageGraphicEntity.class);
            if (msg != null) {
                // A message needs text or at least one image. For example, an empty message with
                // an empty image list is dropped, while empty text with one image is kept.
                if (TextUtils.isEmpty(msg.message)
                        && (msg.images == null || msg.images.isEmpty())) {
                    return null;
                }
                msg.from = powerMessage.from;
                msg.userId = powerMessage.userId;
                ret = msg;
            }
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "graphic msg error: %s", e);
        }
        return ret;
    }
}
