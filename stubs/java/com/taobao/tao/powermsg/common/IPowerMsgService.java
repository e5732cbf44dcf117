// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): the channel service behind the app's
// PowerMsgService facade, with the members the facade and SubscribeCache call.
package com.taobao.tao.powermsg.common;

import java.util.Map;

public interface IPowerMsgService {
    int registerDispatcher(int bizCode, String filter, IPowerMsgDispatcher dispatcher);

    void setSubscribeMode(int bizCode, String topic, int mode);

    void setMsgFetchMode(int bizCode, String topic, int type);

    void subscribe(int bizCode, String topic, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context);

    void subscribe(int bizCode, String topic, String identity, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context);

    void subscribeDirectly(int bizCode, String topic, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context);

    void unSubscribe(int bizCode, String topic, String identity, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context);

    void sendMessage(int bizCode, PowerMessage message, IPowerMsgCallback callback, Object... context);

    void sendText(int bizCode, TextPowerMessage message, IPowerMsgCallback callback, Object... context);

    void sendRequest(int bizCode, String topic, int requestType, int priority, int isGroup, IPowerMsgCallback callback, Object... context);

    void pullMessages(int bizCode, String topic, int timeout, IPowerMsgCallback callback, Object... context);

    void countValue(int bizCode, String groupId, Map<String, Double> values, boolean async, IPowerMsgCallback callback, Object... context);

    void report(int bizCode, PowerMessage message, int type);

    void getStashMessages(int bizCode, String topic);
}
