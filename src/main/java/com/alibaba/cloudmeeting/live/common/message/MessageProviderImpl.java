/*
 * Supplies the message framework's forwarder and factory, caching the MessageForwarderImpl and
 * MessageFactoryImpl singletons on first request. The lazy fields are not synchronized, but each
 * can only ever hold the same singleton, so concurrent callers get the same object.
 */
package com.alibaba.cloudmeeting.live.common.message;

import com.obravex.message.factory.MessageFactory;
import com.obravex.message.forwarder.MessageForwarder;
import com.obravex.message.provider.impl.BaseMessageProviderImpl;

/**
 * 本地消息实现
 */
public class MessageProviderImpl extends BaseMessageProviderImpl {
    private MessageForwarder mMessageForwarder;
    private MessageFactory mMessageFactory;

    @Override
    public MessageForwarder getPowermsgForwarder() {
        if (mMessageForwarder == null) {
            mMessageForwarder = MessageForwarderImpl.getInstance();
        }

        return mMessageForwarder;
    }

    @Override
    public MessageFactory getPowermsgFactory() {
        if (mMessageFactory == null) {
            mMessageFactory = MessageFactoryImpl.getInstance();
        }

        return mMessageFactory;
    }
}
