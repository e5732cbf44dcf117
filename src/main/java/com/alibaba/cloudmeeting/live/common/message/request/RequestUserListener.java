/*
 * Listener for user requests, receiving the TopicUserListEntity built by MessageUserRequest.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.obravex.message.request.MessageRequestListener;

public interface RequestUserListener extends MessageRequestListener<TopicUserListEntity> {
    @Override
    void invoke(TopicUserListEntity entity);
}
