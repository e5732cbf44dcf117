/*
 * Declares the factory that message code gets its parts from: a sender looked up by message class,
 * a request built around its listener, and a handler picked for each delivered message.
 */
package com.obravex.message.factory;

import com.obravex.message.handler.MessageHandler;
import com.obravex.message.request.MessageRequest;
import com.obravex.message.request.MessageRequestListener;
import com.obravex.message.send.MessageSender;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * Makes the senders, requests and handlers for the app's message types.
 */
public interface MessageFactory {
    MessageSender createSender(Class<? extends PowerMessage> type);

    MessageRequest createRequest(MessageRequestListener requestListener);

    MessageHandler createMsgHandler(PowerMessage msg);
}
