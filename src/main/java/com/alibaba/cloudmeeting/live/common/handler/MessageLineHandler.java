/*
 * Parses a push message of the line sub-type into a MessageLineEntity. handlePowerMsg filters by
 * type, obtains the payload string through MessageUtils.handleCommonMsg and maps the JSON onto the
 * entity, copying nothing from the envelope. Null input, another type, an empty payload or an
 * exception gives null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageLineEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 连线消息
 */
public class MessageLineHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageLineHandler.class);

    @Override
    public MessageLineEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageLineEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageLineEntity msg = null;
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.LINE_MSG) {
            return null;
        }
        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            msg = JSON.parseObject(data, MessageLineEntity.class);
        } catch (Exception e) {
            // Exceptions from decoding or parsing are logged here and not rethrown, so a bad
            // message reaches the caller as null.
            Logger.errorThrowable("LiveMessage", TAG, "line msg error: %s", e);
        }
        return msg;
    }
}
