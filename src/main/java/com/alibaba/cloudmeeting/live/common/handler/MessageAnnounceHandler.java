/*
 * Turns a push message of the announcement sub-type into a MessageAnnounceEntity.
 * getPowermsgEntity delegates to handlePowerMsg, which filters by type, extracts the payload text
 * with MessageUtils.handleCommonMsg and parses it as JSON. A null message, another type, an empty
 * payload or a thrown exception yields null.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.MessageUtils;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageAnnounceEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 公告消息
 */
public class MessageAnnounceHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageAnnounceHandler.class);

    @Override
    public MessageAnnounceEntity getPowermsgEntity(PowerMessage powerMessage) {
        return handlePowerMsg(powerMessage);
    }

    private MessageAnnounceEntity handlePowerMsg(PowerMessage powerMessage) {
        MessageAnnounceEntity msg = null;
        // The type check comes first, so messages of other sub-types return null before any
        // decoding.
        if (powerMessage == null || powerMessage.type != MessageConstant.CustomMessageSubType.ANNOUNCE_MSG) {
            return null;
        }

        try {
            String data = MessageUtils.handleCommonMsg(powerMessage);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            msg = JSON.parseObject(data, MessageAnnounceEntity.class);
        } catch (Exception e) {
            // Parse failures are logged and swallowed, which leaves msg null.
            Logger.errorThrowable("LiveBiz", TAG, "announce msg error: %s", e);
        }
        return msg;
    }
}
