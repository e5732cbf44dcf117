/*
 * Turns a push message of the join sub-type into a MessageJoinEntity by parsing the raw data bytes
 * as JSON and adding the sender's from value and userId from the envelope.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageJoinEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 加入消息
 */
public class MessageJoinHandler implements MessageHandler {

    private static final String TAG = Logger.tagOf(MessageJoinHandler.class);

    @Override
    public MessageJoinEntity getPowermsgEntity(PowerMessage powerMessage) {
        if (powerMessage != null && powerMessage.type == MessageConstant.CustomMessageSubType.JOIN_MSG) {
            try {
                Logger.infoFormat("LiveMessage", TAG, "join msg: %s", powerMessage.from);
                // The bytes are decoded with the platform default charset rather than through
                // MessageUtils. A null parse result makes the next line throw, which the catch
                // logs before null is returned.
                MessageJoinEntity joinMessage = JSON.parseObject(new String(powerMessage.data), MessageJoinEntity.class);
                joinMessage.from = powerMessage.from;
                joinMessage.userId = powerMessage.userId;
                return joinMessage;
            } catch (Exception e) {
                Logger.errorThrowable("LiveMessage", TAG, "join msg error: %s", e);
            }
        }
        return null;
    }
}
