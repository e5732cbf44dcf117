/*
 * Maps a push message of the share sub-type to a MessageShareEntity by parsing the raw data bytes
 * as JSON. It then sets nickName from the envelope's from value and userId from its userId.
 */
package com.alibaba.cloudmeeting.live.common.handler;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.MessageConstant;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageShareEntity;
import com.alibaba.fastjson.JSON;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.handler.MessageHandler;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * description: 分享消息
 */
public class MessageShareHandler implements MessageHandler {

    @Override
    public MessageBaseEntity getPowermsgEntity(PowerMessage powerMessage) {
        if (powerMessage != null && powerMessage.type == MessageConstant.CustomMessageSubType.SHARE_MSG){
            // An empty payload skips parsing and returns null.
            String msg = new String(powerMessage.data);
            try {
                if (!TextUtils.isEmpty(msg)){
                    MessageShareEntity shareMessage = JSON.parseObject(msg, MessageShareEntity.class);
                    shareMessage.nickName = powerMessage.from;
                    shareMessage.userId = powerMessage.userId;
                    return shareMessage;
                }
            }catch (Exception e){
                // A parse error is printed rather than logged, and the method returns null. A null
                // parse result also ends here, through the exception thrown by the nickName
                // assignment.
                e.printStackTrace();
            }

        }
        return null;
    }
}
