// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): receives the messages of a business
// code's subscribed topics.
package com.taobao.tao.powermsg.common;

public interface IPowerMsgDispatcher {
    void onDispatch(PowerMessage message);

    void onError(int errorType, Object message);
}
