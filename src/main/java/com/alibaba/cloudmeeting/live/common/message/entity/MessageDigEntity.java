/*
 * Carries a single like count for a dig message and is built through one static factory.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * dig message entity
 */
public class MessageDigEntity implements MessageBaseEntity, Serializable {
    /**
     * user dig num
     */
    public long dig;

    /**
     * Stores dig exactly as passed, including zero or negative values.
     */
    public static MessageDigEntity getInstance(final long dig) {
        MessageDigEntity entity = new MessageDigEntity();
        entity.dig = dig;
        return entity;
    }
}
