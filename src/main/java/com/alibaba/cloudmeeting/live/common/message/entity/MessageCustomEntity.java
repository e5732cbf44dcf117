/*
 * Custom live-room payload that pairs an int type code with a string body and is built through one
 * static factory.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 直播自定义消息体
 */
public class MessageCustomEntity implements MessageBaseEntity, Serializable {
    /**
     * 自定义消息类型
     */
    public int type;
    /**
     * 消息体
     */
    public String content;


    /**
     * Sets both fields as given, with no check on the type value or on a null content.
     */
    public static MessageCustomEntity getInstance(final int type, final String content) {
        MessageCustomEntity entity = new MessageCustomEntity();
        entity.type = type;
        entity.content = content;
        return entity;
    }


}
