// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): the reply channel of one
// H5 event. A JS bridge call's context hands the result to the page's callback; a native event's
// context drops it.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {
    boolean sendBridgeResult(JSONObject result);
}
