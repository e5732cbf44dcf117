/*
 * Wraps a numeric code and a message in a footstone framework event. It reports thread mode 2,
 * where PushActionEvent reports 4.
 */
package com.obravex.apiservice.push;

import com.alibaba.footstone.framework.Event;

public class PushMessageEvent implements Event {
    private final int code;
    private final String message;

    public PushMessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getThreadMode() {
        return 2;
    }
}
