package com.obravex.message.request;

/**
 * Description: 请求基类
 */
public interface MessageRequestBaseEntity {
}
