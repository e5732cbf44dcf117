package com.alibaba.cloudmeeting.live.common.event;

import com.alibaba.footstone.framework.Event;

/**
 * Sent when an instant live has been created, so lists of lives reload; received on the main thread.
 */
public class InstantLiveEvent implements Event {

    @Override
    public int getThreadMode() {
        return 2;
    }
}
