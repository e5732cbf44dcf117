package com.obravex.message.provider;

import com.obravex.message.entity.MessageBaseEntity;
import com.taobao.tao.powermsg.common.PowerMessage;

import io.reactivex.subjects.PublishSubject;

/**
 * 直播消息处理提供
 * 负责监听SDK，处理业务消息，通知更新UI
 */
public interface MessageProcessorProvider {
    /**
     * 接收消息时的回调
     */
    void onDispatchMsg(PowerMessage message);

    /**
     * 返回直播消息事件流
     */
    PublishSubject<MessageBaseEntity> getSubject();

    /**
     * 清除
     */
    void clearAll();
}
