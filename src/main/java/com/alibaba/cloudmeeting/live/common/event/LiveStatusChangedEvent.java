package com.alibaba.cloudmeeting.live.common.event;

import com.alibaba.footstone.framework.Event;

/**
 * Sent when a live has started or ended, naming its uuid; received on the main thread.
 */
public class LiveStatusChangedEvent implements Event {

    private final String liveUUID;

    public LiveStatusChangedEvent(String liveUUID) {
        this.liveUUID = liveUUID;
    }

    public String getLiveUUID() {
        return liveUUID;
    }

    @Override
    public int getThreadMode() {
        return 2;
    }
}
