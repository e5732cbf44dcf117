/*
 * A payload-free event; only its type and thread mode 2 carry meaning.
 */
package com.alibaba.meeting.detail.event;

import com.alibaba.footstone.framework.Event;

public class LeaveConferenceEvent implements Event {
    @Override
    public int getThreadMode() {
        return 2;
    }
}
