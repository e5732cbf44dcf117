/*
 * Supplies the five provider parts of MessageProvider. Each is built with its default
 * implementation on first request and kept in a field, so repeated calls return the same object
 * for as long as this instance lives. Subclasses still have to supply the SDK message factory and
 * forwarder.
 */
package com.obravex.message.provider.impl;

import com.obravex.message.provider.MessageDataProvider;
import com.obravex.message.provider.MessageProcessorProvider;
import com.obravex.message.provider.MessageProvider;
import com.obravex.message.provider.MessageRegisterProvider;
import com.obravex.message.provider.MessageSendProvider;
import com.obravex.message.provider.MessageSubscribeProvider;

/**
 * 消息Provider基类
 * 用于提供单例的提供者
 */
public abstract class BaseMessageProviderImpl implements MessageProvider {
    /**
     * Each field is null until its getter first runs, and no method here clears these fields, so a
     * created provider is never replaced.
     */
    private MessageRegisterProvider mRegisterProvider;
    private MessageSubscribeProvider mSubscribeProvider;
    private MessageDataProvider mDataProvider;
    private MessageSendProvider mSendProvider;
    private MessageProcessorProvider mProcessorProvider;

    @Override
    public MessageRegisterProvider getRegisterProvider() {
        if (mRegisterProvider == null) {
            mRegisterProvider = new RegisterProviderImpl();
        }
        return mRegisterProvider;
    }

    @Override
    public MessageSubscribeProvider getSubscribeProvider() {
        if (mSubscribeProvider == null) {
            mSubscribeProvider = new SubscribeProviderImpl();
        }
        return mSubscribeProvider;
    }

    @Override
    public MessageDataProvider getDataProvider() {
        if (mDataProvider == null) {
            mDataProvider = new DataProviderImpl();
        }
        return mDataProvider;
    }

    @Override
    public MessageSendProvider getSendProvider() {
        if (mSendProvider == null) {
            mSendProvider = new SendProviderImpl();
        }
        return mSendProvider;
    }

    /**
     * Reusing one processor instance matters because its subject and forwarder listener live in
     * that object; a new instance would start without them.
     */
    @Override
    public MessageProcessorProvider getProcessorProvider() {
        if (mProcessorProvider == null) {
            mProcessorProvider = new ProcessorProviderImpl();
        }
        return mProcessorProvider;
    }
}
