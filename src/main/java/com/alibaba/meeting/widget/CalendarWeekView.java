/*
 * Contract for a week-strip calendar widget. Callers show a week by date, mark a selected date and
 * attach month tags. They can also push several of these at once through a Config. Date picks come
 * back through WeekDateSelectListener.
 */
package com.alibaba.meeting.widget;

import com.alibaba.meeting.list.weekview.MonthTags;

import java.util.Calendar;

public interface CalendarWeekView {

    /**
     * show select week.
     */
    void showCalendar(int year, int month, int dayOfMonth);

    /**
     * update config for calendar
     */
    void updateConfig(Config config);

    void selectCalendar(int year, int month, int dayOfMonth);

    /**
     * set date tags
     */
    void updateDateTag(MonthTags monthTags);

    void setDateSelectListener(WeekDateSelectListener dateSelectListener);

    /**
     * set select date
     */
    void setSelectDate(Calendar calendar);

    interface WeekDateSelectListener {

        /**
         * on date selected
         */
        void onDateSelected(int year, int month, int dayOfMonth);
    }

    /**
     * Chainable builder whose setters store a date and raise a matching flag, so whoever reads it
     * can tell which parts were set.
     */
    public static class Config {
        protected int selectYear;
        protected int selectMonth;
        protected int selectDayOfMonth;
        protected int showYear;
        protected int showMonth;
        protected int showDayOfMonth;
        protected MonthTags monthTags = null;
        /**
         * Both flags start false, so a Config that was never given a date reports neither date as
         * changed.
         */
        protected boolean updateShowDate = false;
        protected boolean updateSelectDate = false;

        /**
         * set selected date
         */
        public Config setSelectDate(int selectYear, int selectMonth, int selectDayOfMonth) {
            this.selectYear = selectYear;
            this.selectMonth = selectMonth;
            this.selectDayOfMonth = selectDayOfMonth;
            this.updateSelectDate = true;
            return this;
        }

        /**
         * set showed date
         */
        public Config setShowDate(int year, int month, int dayOfMonth) {
            this.showYear = year;
            this.showMonth = month;
            this.showDayOfMonth = dayOfMonth;
            this.updateShowDate = true;
            return this;
        }

        /**
         * Unlike the date setters, this raises no flag; a null value leaves the tags unset.
         */
        public Config setMonthTags(MonthTags monthTags) {
            this.monthTags = monthTags;
            return this;
        }
    }
}
