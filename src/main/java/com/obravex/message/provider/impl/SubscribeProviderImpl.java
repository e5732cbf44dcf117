/*
 * Subscribes to and unsubscribes from the live-message topic, routing everything the SDK delivers
 * through a single dispatcher that forwards to a MessageDispatchImpl. The dispatcher is built once
 * with this object and reused for every subscription. The topic object is created on subscribe and
 * discarded on unsubscribe.
 */
package com.obravex.message.provider.impl;

import com.obravex.message.dispatch.MessageDispatch;
import com.obravex.message.dispatch.MessageDispatchImpl;
import com.obravex.message.provider.MessageSubscribeProvider;
import com.obravex.message.subscribe.SubscribeTopic;
import com.obravex.message.subscribe.SubscribeTopicImpl;
import com.taobao.tao.powermsg.common.IPowerMsgDispatcher;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * 订阅默认实现
 */

public class SubscribeProviderImpl implements MessageSubscribeProvider {

    private SubscribeTopic topic;
    /**
     * Created together with the provider, so repeated subscribe calls hand the same dispatcher,
     * and the same MessageDispatchImpl, to the topic.
     */
    private IPowerMsgDispatcher dispatcher = new SubscribeDispatcher(new MessageDispatchImpl());

    /**
     * 订阅Topic
     */
    @Override
    public void subscribeTopic() {
        // Calling subscribeTopic twice without unsubscribing reuses the existing topic and
        // subscribes it again.
        if (topic == null) {
            topic = new SubscribeTopicImpl();
        }
        topic.subscribeTopic(dispatcher);
    }

    /**
     * 退订Topic
     */
    @Override
    public void unSubscribeTopic() {
        if (topic == null) {
            return;
        }
        topic.unSubscribeTopic();
        // Dropping the topic makes the next subscribeTopic build a fresh SubscribeTopicImpl.
        topic = null;
    }

    /**
     * 消息分发对象
     */
    private class SubscribeDispatcher implements IPowerMsgDispatcher {
        private MessageDispatch messageDispatch;

        SubscribeDispatcher(MessageDispatch dispatch) {
            this.messageDispatch = dispatch;
        }

        @Override
        public void onDispatch(PowerMessage powerMessage) {
            if (messageDispatch != null) {
                messageDispatch.onDispatch(powerMessage);
            }
        }

        @Override
        public void onError(int errorType, Object powerMessage) {
            if (messageDispatch != null) {
                messageDispatch.onError(errorType, powerMessage);
            }
        }
    }
}
