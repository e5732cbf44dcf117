/*
 * Parses a push message of the downgrade sub-type into a MessageDowngradeEntity. handlePowerMsg
 * checks the type, gets the payload string through MessageUtils.handleCommonMsg and maps its JSON
 * onto the entity. It copies no sender fields, so the entity holds only what the JSON carries.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageDowngradeEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description:消息降级
 */
public class MessageDowngradeHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageDowngradeHandler.class);

    @Override
    public MessageDowngradeEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageDowngradeEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageDowngradeEntity msg = null;
        // Null messages and other sub-types return null before any decoding is tried.
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.DOWNGRADE_MSG) {
            return null;
        }
        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            // Fields absent from the JSON keep the entity's defaults.
            msg = JSON.parseObject(data, MessageDowngradeEntity.class);
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "announce msg error: %s", e);
        }
        return msg;
    }
}
