/*
 * Share payload that holds event, user id, package name and nickname; its factory sets only the
 * package name.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * share message entity
 */
public class MessageShareEntity implements MessageBaseEntity, Serializable {

    public String event;

    public String userId;
    /**
     * content = package
     */
    public String packageName;

    public String nickName;

    /**
     * event, userId and nickName stay null on an entity built here.
     */
    public static MessageShareEntity getInstance(final String packageName) {
        MessageShareEntity entity = new MessageShareEntity();
        entity.packageName = packageName;
        return entity;
    }
}
