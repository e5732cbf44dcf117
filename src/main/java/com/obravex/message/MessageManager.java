/*
 * Process-wide facade over one MessageProvider. The single instance is created eagerly when the
 * class loads. Every getter forwards to the provider passed to setProvider, so setProvider must be
 * called before any getter. Until then provider is null and any getter throws
 * NullPointerException. A later setProvider call replaces the provider for all callers; none of
 * these methods synchronizes.
 */
package com.obravex.message;

import com.obravex.message.factory.MessageFactory;
import com.obravex.message.forwarder.MessageForwarder;
import com.obravex.message.provider.MessageDataProvider;
import com.obravex.message.provider.MessageProcessorProvider;
import com.obravex.message.provider.MessageProvider;
import com.obravex.message.provider.MessageRegisterProvider;
import com.obravex.message.provider.MessageSendProvider;
import com.obravex.message.provider.MessageSubscribeProvider;

/**
 * 消息服务管理入口类
 */
public class MessageManager implements MessageProvider {
    /**
     * Stays null until setProvider is called.
     */
    private MessageProvider provider;

    private MessageManager() {
    }

    private static MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Rejects null with IllegalStateException and otherwise overwrites any earlier provider.
     */
    public void setProvider(MessageProvider provider){
        if(provider == null){
            throw new IllegalStateException("MessageProvider must not be null!");
        }
        this.provider = provider;
    }

    @Override
    public MessageForwarder getPowermsgForwarder() {
        // Each getter returns whatever the current provider returns, with no caching here.
        return provider.getPowermsgForwarder();
    }

    @Override
    public MessageFactory getPowermsgFactory() {
        return provider.getPowermsgFactory();
    }

    @Override
    public MessageRegisterProvider getRegisterProvider() {
        return provider.getRegisterProvider();
    }

    @Override
    public MessageSubscribeProvider getSubscribeProvider() {
        return provider.getSubscribeProvider();
    }

    @Override
    public MessageDataProvider getDataProvider() {
        return provider.getDataProvider();
    }

    @Override
    public MessageSendProvider getSendProvider() {
        return provider.getSendProvider();
    }

    @Override
    public MessageProcessorProvider getProcessorProvider() {
        return provider.getProcessorProvider();
    }
}
