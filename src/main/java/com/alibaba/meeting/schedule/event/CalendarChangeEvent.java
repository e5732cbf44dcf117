/*
 * Immutable event that carries a calendar id, a time value and a flag telling whether the change
 * was an addition.
 */
package com.alibaba.meeting.schedule.event;

import com.alibaba.footstone.framework.Event;

public class CalendarChangeEvent implements Event {
    public final long calendarId;
    public final long calendarTime;
    public final boolean addEvent;

    public CalendarChangeEvent(long calendarId, long time, boolean addEvent) {
        this.calendarId = calendarId;
        this.calendarTime = time;
        this.addEvent = addEvent;
    }

    @Override
    public int getThreadMode() {
        return 2;
    }
}
