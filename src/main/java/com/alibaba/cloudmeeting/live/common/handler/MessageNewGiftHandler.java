/*
 * Decodes a type 10003 push message into a MessageNewGiftEntity by parsing the raw data bytes as
 * JSON and copying the sender from the envelope. It logs nothing, and a failure leads to a second
 * parse attempt.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.entity.MessageNewGiftEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 礼物消息
 */
public class MessageNewGiftHandler implements MessageHandler {
    @Override
    public MessageBaseEntity getPowermsgEntity(PowerMessage powerMessage) {
        if (powerMessage != null && powerMessage.type == 10003){
            String msg = new String(powerMessage.data);
            try {
                // An empty payload skips parsing and ends in null.
                if (!TextUtils.isEmpty(msg)){
                    MessageNewGiftEntity giftMessage = JSON.parseObject(msg, MessageNewGiftEntity.class);
                    // The first path sets nickName from the envelope's from value and userId from
                    // the envelope's userId.
                    giftMessage.nickName = powerMessage.from;
                    giftMessage.userId = powerMessage.userId;
                    return giftMessage;
                }
            }catch (Exception e){
                // On any exception, the same bytes are decoded and parsed again. This time a null
                // result is returned unchanged instead of being written to, and a second failure
                // prints its stack trace and falls through to null. For example, a payload that
                // parses to null throws on the first path and returns null from this one.
                try {
                    MessageNewGiftEntity giftMessage = JSON.parseObject(new String(powerMessage.data), MessageNewGiftEntity.class);
                    if (giftMessage != null) {
                        giftMessage.nickName = powerMessage.from;
                        giftMessage.userId = powerMessage.userId;
                    }
                    return giftMessage;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
