/*
 * An event carrying one public flag, isLeft, set at construction; its thread mode is 2.
 */
package com.alibaba.meeting.detail.event;

import com.alibaba.footstone.framework.Event;

public class QuitMeetingEvent implements Event {

    public boolean isLeft;

    public QuitMeetingEvent(boolean isLeft) {
        this.isLeft = isLeft;
    }


    @Override
    public int getThreadMode() {
        return 2;
    }
}
