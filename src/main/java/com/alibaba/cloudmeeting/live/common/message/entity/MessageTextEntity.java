package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * text message entity
 */
public class MessageTextEntity implements MessageBaseEntity, Serializable {
    /**
     * message id
     */
    public String id;
    /**
     * user id
     */
    public String userId;
    /**
     * user nickName
     */
    public String from;
    /**
     * text content
     */
    public CharSequence content;
    /**
     * whether the message was created locally
     */
    public boolean isLocal;
}
