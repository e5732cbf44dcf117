/*
 * Immutable event that reports whether the screen is on.
 */
package com.alibaba.meeting.screen;

import com.alibaba.footstone.framework.Event;

public class ScreenEvent implements Event {
    public final boolean screenOn;

    public ScreenEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }

    @Override
    public int getThreadMode() {
        return 2;
    }
}
