/*
 * Listener for status requests, narrowing MessageRequestListener's callback to TopicStatusEntity,
 * which may be null.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.obravex.message.request.MessageRequestListener;

public interface RequestStatusListener extends MessageRequestListener<TopicStatusEntity> {
    @Override
    void invoke(TopicStatusEntity entity);
}
