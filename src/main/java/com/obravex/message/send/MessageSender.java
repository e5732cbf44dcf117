/*
 * Generic contract for a sender of one PowerMessage subtype.
 */
package com.obravex.message.send;

import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * Description: 消息发送接口
 */
public interface MessageSender<T extends PowerMessage> {
    void sendMessage(T msg);
}
