/*
 * Declares the single access point for the live-message parts: registration, topic subscription,
 * business data, sending and incoming-message processing, plus the SDK message factory and payload
 * forwarder.
 */
package com.obravex.message.provider;

import com.obravex.message.factory.MessageFactory;
import com.obravex.message.forwarder.MessageForwarder;

/**
 * 直播消息提供
 * 1.负责为SDK提供BizCode
 * 2.负责初始化SDK信息（BizKey...）
 * 3.负责SDK初始化
 * 4.负责SDK注册消息监听
 * 5.注册业务相关Handler
 */
public interface MessageProvider {

    /**
     * 获取注册相关数据提供者
     */
    MessageRegisterProvider getRegisterProvider();

    MessageSubscribeProvider getSubscribeProvider();

    /**
     * 业务数据提供者
     * 负责填充BizKey等数据
     * 提供业务设置的BizKey等数据
     */
    MessageDataProvider getDataProvider();

    /**
     * 获取消息发送相关提供
     */
    MessageSendProvider getSendProvider();

    /**
     * Source of the event stream that turns received SDK messages into business entities.
     */
    MessageProcessorProvider getProcessorProvider();

    /**
     * SDK消息工厂
     */
    MessageFactory getPowermsgFactory();

    /**
     * SDK消息净荷转发
     */
    MessageForwarder getPowermsgForwarder();

}
