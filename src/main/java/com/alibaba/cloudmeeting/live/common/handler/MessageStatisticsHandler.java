/*
 * Turns a statistics push message into a MessageStatisticsEntity. It takes the payload text from
 * MessageUtils.handleCommonMsg and parses it as JSON, returning null when the type does not match,
 * the text is empty or parsing throws.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageStatisticsEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

public class MessageStatisticsHandler implements MessageHandler {
    @Override
    public MessageBaseEntity getPowermsgEntity(PowerMessage message) {
        if (message == null || message.type != MessageConstant.CustomMessageSubType.STATISTICS_MSG) {
            return null;
        }

        // A payload starting with the "sys." prefix comes back as "", so it yields null instead of
        // an entity.
        String content = MessageUtils.handleCommonMsg(message);

        try {
            if (!TextUtils.isEmpty(content)) {
                // A parse failure is caught below, so malformed JSON gives null rather than an
                // exception.
                return JSON.parseObject(content, MessageStatisticsEntity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
