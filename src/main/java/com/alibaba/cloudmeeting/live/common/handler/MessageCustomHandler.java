/*
 * Turns a custom business push message of any type into a MessageCustomEntity that keeps the
 * message's type alongside its payload string. Text messages supply their text directly, and all
 * others go through MessageUtils.handleCommonMsg. Empty payloads and exceptions yield null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageCustomEntity;
import com.obravex.common.log.Logger;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;

public class MessageCustomHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageCustomHandler.class);

    @Override
    public MessageBaseEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    /**
     * Unlike the other handlers there is no type filter; the entity records powerMessage.type as
     * received.
     */
    private MessageCustomEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageCustomEntity customEntity = null;
        try {
            String data;
            if (powerMessage instanceof TextPowerMessage) {
                // 1. 文本类型的自定义业务消息
                data = ((TextPowerMessage) powerMessage).text;
            } else {
                // 2. 二进制类型的自定义业务消息
                data = MessageUtils.handleCommonMsg(powerMessage);
            }
            // The payload is logged before the emptiness check, so empty and null payloads appear
            // in the log too.
            Logger.infoFormat("LiveMessage", TAG, "custom msg: %s", data);
            if (!TextUtils.isEmpty(data)) {
                customEntity = MessageCustomEntity.getInstance(powerMessage.type, data);
            }
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "custom msg error: %s", e);
        }
        return customEntity;
    }
}
