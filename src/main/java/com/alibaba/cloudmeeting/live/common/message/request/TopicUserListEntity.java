/*
 * Wraps the list of topic users as a MessageRequestBaseEntity so it can travel through the generic
 * listener; the constructor stores the given list reference itself.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.obravex.message.request.MessageRequestBaseEntity;

import java.io.Serializable;
import java.util.List;

public class TopicUserListEntity implements MessageRequestBaseEntity, Serializable {

    public TopicUserListEntity(List<TopicUserEntity> users) {
        this.users = users;
    }

    public List<TopicUserEntity> users;
}
