// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): the result of a call; code 1000 is
// success, the map may carry "data".
package com.taobao.tao.powermsg.common;

import java.util.Map;

public interface IPowerMsgCallback {
    void onResult(int code, Map<String, Object> result, Object... context);
}
