package com.obravex.message.provider;

import android.content.Context;

/**
 * 直播消息注册提供
 * 负责初始化SDK信息
 */
public interface MessageRegisterProvider {
    /**
     * 注册SDK
     */
    void register(Context context, String appKey, String appSecret, int bizIndex);
}
