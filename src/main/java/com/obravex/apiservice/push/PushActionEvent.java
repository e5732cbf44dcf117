/*
 * Wraps an action name and a push entity in an event for the footstone event framework. Both
 * fields are final and set only in the constructor, and it reports thread mode 4.
 */
package com.obravex.apiservice.push;

import com.alibaba.footstone.framework.Event;

public class PushActionEvent implements Event {
    private final String action;
    private final ACCSPushEntity entity;

    public PushActionEvent(String action, ACCSPushEntity entity) {
        this.action = action;
        this.entity = entity;
    }

    @Override
    public int getThreadMode() {
        return 4;
    }
}
