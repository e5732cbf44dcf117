package com.obravex.message.provider;

import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.request.MessageRequestListener;

/**
 * 直播消息发送提供
 */
public interface MessageSendProvider {
    /**
     * 转发消息
     */
    void sendMsg(MessageBaseEntity mbe);

    /**
     * 发送请求
     */
    void sendRequest(MessageRequestListener messageRequestListener);
}
