/*
 * Reads a push message of the quality sub-type into a MessageQualityEntity. After the type check,
 * the payload string from MessageUtils.handleCommonMsg is parsed as JSON, with no envelope fields
 * added. Null input, another type, an empty payload or an exception gives null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageQualityEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 画质消息
 */
public class MessageQualityHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageQualityHandler.class);

    @Override
    public MessageQualityEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageQualityEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageQualityEntity msg = null;
        // The sub-type constant is the only filter; any message carrying it is parsed regardless
        // of sender.
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.QUALITY_MSG) {
            return null;
        }
        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            msg = JSON.parseObject(data, MessageQualityEntity.class);
        } catch (Exception e) {
            // Errors are logged under the LiveMessage group and swallowed.
            Logger.errorThrowable("LiveMessage", TAG, "quality msg error: %s", e);
        }
        return msg;
    }
}
