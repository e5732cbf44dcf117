/*
 * Gift payload that reuses the text-message fields of its parent and is built by two static
 * factories, which differ only in whether isLocal is given.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 直播礼物 消息内容实体
 */
public class MessageGiftEntity extends MessageTextEntity implements MessageBaseEntity, Serializable {


    /**
     * Passes false for isLocal to the four-argument factory.
     */
    public static MessageGiftEntity getInstance(final String userId, final String from, final CharSequence content) {
        return getInstance(userId, from, content, false);
    }

    public static MessageGiftEntity getInstance(final String userId, final String from, final CharSequence content, final boolean isLocal) {
        // The inherited id is left null; only user id, sender name, content and isLocal are set.
        MessageGiftEntity entity = new MessageGiftEntity();
        entity.userId = userId;
        entity.from = from;
        entity.content = content;
        entity.isLocal = isLocal;
        return entity;
    }
}
