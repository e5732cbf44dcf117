package com.obravex.message.request;

/**
 * Description: 请求接口
 */
public interface MessageRequest {
    /**
     * 发送请求
     */
    void sendRequest(MessageRequestListener listener);
}
