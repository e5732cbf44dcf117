/*
 * Callbacks for a calendar list view: loaded items, an empty result, or an error message.
 */
package com.alibaba.meeting.calendar

interface ICalendarListView {
    fun onCalendarLoaded(calendars: List<CalendarItemModel>)
    fun onNoCalendar()
    fun onError(msg: String)
}
