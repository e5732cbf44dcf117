/*
 * Supplies the date a calendar page shows for a given position.
 */
package com.alibaba.meeting.list.core;

import java.util.Calendar;

public interface ICalendarProvider {

    Calendar getCalendar(int position);
}
