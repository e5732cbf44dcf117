/*
 * Decodes a push message of the feedback sub-type into a MessageFeedbackEntity. handlePowerMsg
 * rejects null input and other sub-types, reads the payload string through
 * MessageUtils.handleCommonMsg and parses it as JSON. No envelope fields, such as the sender, are
 * copied onto the result.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageFeedbackEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 反馈消息
 */
public class MessageFeedbackHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageFeedbackHandler.class);

    @Override
    public MessageFeedbackEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageFeedbackEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageFeedbackEntity msg = null;
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.FEEDBACK_MSG) {
            return null;
        }
        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            // An empty payload ends here with null instead of being handed to the parser.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            msg = JSON.parseObject(data, MessageFeedbackEntity.class);
        } catch (Exception e) {
            // A parse failure is logged and null is returned, since msg is still unset.
            Logger.errorThrowable("LiveMessage", TAG, "feedback msg error: %s", e);
        }
        return msg;
    }
}
