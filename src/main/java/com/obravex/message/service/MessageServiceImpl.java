/*
 * Implements MessageService by delegating each call to a role-specific provider taken from the
 * MessageManager singleton: the register, subscribe, data, send or processor provider. initConfig
 * stores the given MessageProvider in MessageManager. Every other method fetches its provider anew
 * on each call, so it sees whatever provider is current. When that provider is null, void methods
 * do nothing and getters return null.
 */
package com.obravex.message.service;

import android.content.Context;

import com.obravex.message.MessageManager;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.entity.LiveDetailBaseEntity;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.helper.MessageStorageHelper;
import com.obravex.message.provider.MessageDataProvider;
import com.obravex.message.provider.MessageProcessorProvider;
import com.obravex.message.provider.MessageProvider;
import com.obravex.message.provider.MessageRegisterProvider;
import com.obravex.message.provider.MessageSendProvider;
import com.obravex.message.provider.MessageSubscribeProvider;
import com.obravex.message.request.MessageRequestListener;
import com.taobao.tao.powermsg.common.PowerMessage;

import io.reactivex.subjects.PublishSubject;

public class MessageServiceImpl implements MessageService {

    /**
     * This is the only setter here, and no other method falls back to anything when MessageManager
     * has no provider for its role.
     */
    @Override
    public void initConfig(MessageProvider provider) {
        MessageManager.getInstance().setProvider(provider);
    }

    @Override
    public void register(Context context, String appKey, String appSecret, int bizIndex) {
        MessageRegisterProvider provider = MessageManager.getInstance().getRegisterProvider();
        if (provider != null) {
            provider.register(context, appKey, appSecret, bizIndex);
        }
    }

    @Override
    public void subscribeTopic() {
        MessageSubscribeProvider provider = MessageManager.getInstance().getSubscribeProvider();
        if (provider != null) {
            provider.subscribeTopic();
        }
    }

    @Override
    public void unSubscribeTopic() {
        MessageSubscribeProvider provider = MessageManager.getInstance().getSubscribeProvider();
        if (provider != null) {
            provider.unSubscribeTopic();
        }
    }

    @Override
    public void initData(LiveDetailBaseEntity entity) {
        MessageDataProvider provider = MessageManager.getInstance().getDataProvider();
        if (provider != null) {
            provider.initData(entity);
        }
    }

    /**
     * Returns null when no data provider exists, and MessageDigSender, MessageTextSender and
     * SubscribeTopicImpl all abort sending or subscribing on that null.
     */
    @Override
    public MessageConfig getConfig() {
        MessageDataProvider provider = MessageManager.getInstance().getDataProvider();
        if (provider != null) {
            return provider.getConfig();
        }
        return null;
    }

    /**
     * SubscribeTopicImpl calls this before both subscribing and unsubscribing, so provider data is
     * reset at each subscription change.
     */
    @Override
    public void resetData() {
        MessageDataProvider provider = MessageManager.getInstance().getDataProvider();
        if (provider != null) {
            provider.resetData();
        }
    }

    @Override
    public MessageStorageHelper getStorageHelper() {
        MessageDataProvider provider = MessageManager.getInstance().getDataProvider();
        if (provider != null) {
           return provider.getStorageHelper();
        }
        return null;
    }

    @Override
    public void sendMsg(MessageBaseEntity msg) {
        MessageSendProvider provider = MessageManager.getInstance().getSendProvider();
        if (provider != null) {
            provider.sendMsg(msg);
        }
    }

    /**
     * The parameter is a MessageRequestListener, passed as is to the send provider's sendRequest.
     */
    @Override
    public void sendRequest(MessageRequestListener msg) {
        MessageSendProvider provider = MessageManager.getInstance().getSendProvider();
        if (provider != null) {
            provider.sendRequest(msg);
        }
    }

    /**
     * Received PowerMessages go to the processor provider, the same one that supplies getSubject
     * and clearAll.
     */
    @Override
    public void onDispatchMsg(PowerMessage msg) {
        MessageProcessorProvider provider = MessageManager.getInstance().getProcessorProvider();
        if (provider != null) {
            provider.onDispatchMsg(msg);
        }
    }

    /**
     * Null when no processor provider exists, so callers must check before subscribing to it.
     */
    @Override
    public PublishSubject<MessageBaseEntity> getSubject() {
        MessageProcessorProvider provider = MessageManager.getInstance().getProcessorProvider();
        if (provider != null) {
            return provider.getSubject();
        }
        return null;
    }

    /**
     * With no processor provider present, the call does nothing.
     */
    @Override
    public void clearAll() {
        MessageProcessorProvider provider = MessageManager.getInstance().getProcessorProvider();
        if (provider != null) {
            provider.clearAll();
        }
    }
}
