/*
 * System notice payload with a single content string and a factory that sets it.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * system message
 */
public class MessageSystemEntity implements MessageBaseEntity, Serializable {
    /**
     * content
     */
    public String content;

    /**
     * Any content, null included, is stored unchanged.
     */
    public static MessageSystemEntity getInstance(final String content) {
        MessageSystemEntity entity = new MessageSystemEntity();
        entity.content = content;
        return entity;
    }
}
