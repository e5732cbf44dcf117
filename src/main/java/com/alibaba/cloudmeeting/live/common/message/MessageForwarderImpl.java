/*
 * Singleton forwarder that sends outgoing entities and requests through the factory currently
 * registered with MessageManager. sendMsgToPowermsg routes text entities to a text sender and like
 * entities to a count sender, and MessageConverter converts each entity first. sendRequest builds
 * a request that matches the listener. Each path looks up the factory on every call and returns
 * quietly if none is registered.
 */
package com.alibaba.cloudmeeting.live.common.message;

import com.alibaba.cloudmeeting.live.common.message.entity.MessageDigEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageTextEntity;
import com.obravex.message.MessageManager;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.factory.MessageFactory;
import com.obravex.message.forwarder.MessageForwarder;
import com.obravex.message.forwarder.MessageForwarderAbstract;
import com.obravex.message.request.MessageRequest;
import com.obravex.message.request.MessageRequestListener;
import com.obravex.message.send.MessageSender;
import com.taobao.tao.powermsg.common.CountPowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;

/**
 * 消息Forwarder
 */
public class MessageForwarderImpl extends MessageForwarderAbstract {
    /**
     * The converter is the shared singleton, so building this forwarder also triggers the
     * converter's service lookup.
     */
    private MessageConverter mConverter;

    private MessageForwarderImpl() {
        mConverter = MessageConverter.getInstance();
    }

    private static class PowermsgForwarderHolder {
        private static MessageForwarderImpl mInstance = new MessageForwarderImpl();
    }

    public static MessageForwarder getInstance() {
        return PowermsgForwarderHolder.mInstance;
    }

    @Override
    protected void sendMsgToPowermsg(MessageBaseEntity entity) {
        if (entity == null) {
            return;
        }

        // Entities of any other type are dropped without notice.
        if(entity instanceof MessageTextEntity) {
            sendTextMsg(entity);
        } else if(entity instanceof MessageDigEntity) {
            sendDigMsg(entity);
        }
    }

    @Override
    public void sendRequest(MessageRequestListener listener) {
        MessageFactory factory = MessageManager.getInstance().getPowermsgFactory();
        if (factory == null) {
            return;
        }

        // request is used without a null check, so the listener must be one the factory handles;
        // MessageFactoryImpl handles only RequestStatusListener and RequestUserListener.
        MessageRequest request = factory.createRequest(listener);
        request.sendRequest(listener);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMsg(MessageBaseEntity entity) {
        MessageFactory factory = MessageManager.getInstance().getPowermsgFactory();
        if (factory == null) {
            return;
        }

        MessageSender sender = factory.createSender(TextPowerMessage.class);
        // If MessageConfig is missing, convertToMsg still returns a message with only default
        // fields, and the sender receives it as is.
        sender.sendMessage(mConverter.convertToMsg(entity));
    }

    private void sendDigMsg(MessageBaseEntity entity) {
        MessageFactory factory = MessageManager.getInstance().getPowermsgFactory();
        if (factory == null) {
            return;
        }

        MessageSender sender = factory.createSender(CountPowerMessage.class);
        sender.sendMessage(mConverter.convertToMsg(entity));
    }
}
