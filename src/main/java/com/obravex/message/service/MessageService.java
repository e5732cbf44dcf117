/*
 * Facade interface over the live-message module, covering configuration, registration, topic
 * subscription, data reset, sending, requests and distribution of received messages through an
 * RxJava PublishSubject. The senders and the subscriber fetch it as a global service from
 * BundlePlatform and read getConfig before each call.
 */
package com.obravex.message.service;

import android.content.Context;

import com.obravex.message.constants.MessageConfig;
import com.obravex.message.entity.LiveDetailBaseEntity;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.helper.MessageStorageHelper;
import com.obravex.message.provider.MessageProvider;
import com.obravex.message.request.MessageRequestListener;
import com.taobao.tao.powermsg.common.PowerMessage;

import io.reactivex.subjects.PublishSubject;

/**
 * getConfig, getStorageHelper and getSubject may return null in the shown implementation, and the
 * shown callers treat a null config as nothing to do.
 */
public interface MessageService {

    /**
     * 初始化
     */
    void initConfig(MessageProvider provider);

    /**
     * 消息服务注册
     */
    void register(Context context, String appKey, String appSecret, int bizIndex);

    /**
     * 订阅TOPIC
     */
    void subscribeTopic();

    /**
     * 退订TOPIC
     */
    void unSubscribeTopic();

    /**
     * 初始化直播间数据
     */
    void initData(LiveDetailBaseEntity entity);

    /**
     * 获取消息配置对象
     */
    MessageConfig getConfig();

    /**
     * 重置数据
     */
    void resetData();

    /**
     * 获取存储帮助类
     */
    MessageStorageHelper getStorageHelper();

    /**
     * 发送消息
     */
    void sendMsg(MessageBaseEntity msg);

    /**
     * 发送请求
     */
    void sendRequest(MessageRequestListener msg);

    /**
     * 分发收到的消息
     */
    void onDispatchMsg(PowerMessage msg);

    /**
     * 获取消息 Subject
     */
    PublishSubject<MessageBaseEntity> getSubject();

    /**
     * 清除全部
     */
    void clearAll();
}
