/*
 * Week page callbacks: date selection, shown-month changes, and access to the current week view.
 */
package com.alibaba.meeting.list;

import com.alibaba.meeting.widget.CalendarWeekView;

public interface IWeekPageView extends CalendarWeekView.WeekDateSelectListener {


    void onShowingDateChanged(int year, int month);


    CalendarWeekView getCurWeekViewItem();
}
