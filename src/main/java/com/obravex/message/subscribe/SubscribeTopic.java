package com.obravex.message.subscribe;

import com.taobao.tao.powermsg.common.IPowerMsgDispatcher;

/**
 * Description: 订阅接口
 */
public interface SubscribeTopic {
    /**
     * 订阅topic
     */
    void subscribeTopic(IPowerMsgDispatcher dispatcher);

    /**
     * 退订topic
     */
    void unSubscribeTopic();
}
