/*
 * Static entry points for sending. Each method turns its input into an entity with
 * MessageConverter and hands it to the MessageForwarderImpl singleton, or passes a request
 * listener straight through to it.
 */
package com.alibaba.cloudmeeting.live.common.message;

import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.request.MessageRequestListener;

/**
 * 发消息 交互器
 */
public class MessageSenderInteractor {
    /**
     * 发送消息
     */
    public static void sendMsg(CharSequence content,@MessageConstant.LiveMessageType String msgType) {
        // The entity is null for empty content, an unknown type or a collected storage helper, and
        // it is forwarded as is.
        MessageBaseEntity entity = MessageConverter.getInstance().convertToPowermsgEntity(content, msgType);
        MessageForwarderImpl.getInstance().forwarderMsg(entity);
    }

    public static void sendMsg(long dig) {
        MessageBaseEntity entity = MessageConverter.getInstance().convertToDigEntity(dig);
        MessageForwarderImpl.getInstance().forwarderMsg(entity);
    }

    public static void sendRequest(MessageRequestListener requestListener) {
        MessageForwarderImpl.getInstance().sendRequest(requestListener);
    }
}
