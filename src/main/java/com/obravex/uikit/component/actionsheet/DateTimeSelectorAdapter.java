/*
 * Drives a three-wheel day/hour/minute picker restricted to the span between two Calendars,
 * ordered so that minDate is the earlier one. mSelectItems holds the day as an offset from
 * minDate's day, the hour as 0–23 and the minute as a step index of minuteInterval. getData,
 * getDataCount and getSelectIndex shift the hour and minute positions by minDate's values only
 * when the first day or first hour is selected, and they trim the lists at maxDate on the last day
 * or hour. setSelectIndex changes one level, clamps the lower ones and raises hourChanged and
 * minuteChanged, which shouldChangeItem hands out once each so the caller reloads those wheels.
 * getSelectedDateTime rebuilds a Calendar from the stored values.
 */
package com.obravex.uikit.component.actionsheet;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeSelectorAdapter extends BaseSelectorAdapter {

    private final Context appContext;
    private final Calendar minDate;
    private final Calendar maxDate;
    private final int minuteInterval;
    /**
     * Day labels are the year, month and day plus the short weekday name, in the configuration's
     * locale.
     */
    private final DateFormat dateFormat;
    /**
     * Number of entries on the day wheel. The last day has index dayCount - 1, which
     * isMaxDaySelected relies on.
     */
    private int dayCount;
    /**
     * A scratch Calendar reused by getData for every day label; each call overwrites its value.
     */
    private Calendar today;
    /**
     * One-shot flags that tell shouldChangeItem the hour or minute range has changed. Each flag is
     * cleared when it is reported.
     */
    private boolean hourChanged;
    private boolean minuteChanged;

    public DateTimeSelectorAdapter(Context context, Calendar beginDate, Calendar endDate,
                                   Calendar initialDate, int minuteInterval) {
        super(3);
        Configuration configuration = context.getResources().getConfiguration();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd EE", configuration.locale);
        this.appContext = context.getApplicationContext();
        if (beginDate.after(endDate)) {
            this.minDate = endDate;
            this.maxDate = beginDate;
        } else {
            this.minDate = beginDate;
            this.maxDate = endDate;
        }
        // Seconds are zeroed so they cannot affect the before/after checks or the day-count
        // division.
        this.minDate.set(Calendar.SECOND, 0);
        this.maxDate.set(Calendar.SECOND, 0);
        this.minuteInterval = minuteInterval;
        // setInitialDate reads minDate, maxDate and minuteInterval, so it must run after they are
        // assigned.
        setInitialDate(initialDate);
        today = Calendar.getInstance();

        // number of days from minDate up to the end of maxDate's day
        Calendar endTime = (Calendar) this.maxDate.clone();
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        // Integer division truncates. For minDate at 10:00 and maxDate two days later at 08:00,
        // the end lies 2 days 13:59:59 after the start, which gives 2, plus 1 for 3 day entries.
        dayCount = (int) ((endTime.getTimeInMillis() - this.minDate.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS) + 1;
    }

    private void setInitialDate(Calendar initialDate) {
        // Only an initialDate strictly between the bounds is kept. One equal to either bound, or
        // outside them, is replaced by a copy of minDate.
        if (!minDate.before(initialDate) || !initialDate.before(maxDate)) {
            initialDate = (Calendar) minDate.clone();
        }
        // Days are counted between the midnights of both dates and then rounded, so a day
        // stretched to 23 or 25 hours by a daylight-saving shift still counts as one.
        mSelectItems[0] = (int) Math.round((dayStartMillis(initialDate)
                - dayStartMillis(minDate)) / (double) DateUtils.DAY_IN_MILLIS);
        mSelectItems[1] = initialDate.get(Calendar.HOUR_OF_DAY);
        // The minute is stored as a step index; minute 37 with a 15-minute interval gives 2, which
        // is shown as 30.
        mSelectItems[2] = initialDate.get(Calendar.MINUTE) / minuteInterval;
    }

    private static long dayStartMillis(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private boolean isMinDaySelected() {
        return mSelectItems[0] == 0;
    }

    private boolean isMaxDaySelected() {
        return mSelectItems[0] == dayCount - 1;
    }

    private boolean isMinHourSelected() {
        // The first hour is restricted only on the first day; the same hour on later days has a
        // full minute range.
        return isMinDaySelected() && mSelectItems[1] == minDate.get(Calendar.HOUR_OF_DAY);
    }

    private boolean isMaxHourSelected() {
        return isMaxDaySelected() && maxDate.get(Calendar.HOUR_OF_DAY) == mSelectItems[1];
    }

    /**
     * On the first day, hour positions start at minDate's hour, so minDate at 10:xx makes position
     * 0 hour 10. On other days the position equals the hour.
     */
    private int toHourValue(int value) {
        if (isMinDaySelected()) {
            return value + minDate.get(Calendar.HOUR_OF_DAY);
        }
        return value;
    }

    private int toMinuteValue(int value) {
        // In the first hour, minute positions start at minDate's step, so minute 30 with interval
        // 15 makes position 0 step 2, which is 30.
        int minute = minDate.get(Calendar.MINUTE) / minuteInterval;
        if (isMinHourSelected()) {
            return value + minute;
        }
        return value;
    }

    @Override
    public void setSelectIndex(int level, int index) {
        switch (level) {
            case 0:
                if (mSelectItems[0] != index) {
                    // Evaluated on the old day: leaving the first or last day means its cut-down
                    // hour list must be reloaded.
                    hourChanged = isMinDaySelected() || isMaxDaySelected();
                    mSelectItems[0] = index;
                    clampHour();
                    // The minute wheel is flagged whenever the hour wheel is, because the hour's
                    // minute range can change too. clampMinute may still add a flag.
                    minuteChanged = hourChanged;
                    clampMinute();
                }
                break;
            case 1:
                int hour = toHourValue(index);
                if (mSelectItems[1] != hour) {
                    // Checked on the old hour, for the same reason as at the day level. The new
                    // hour is stored before clampMinute tests it.
                    minuteChanged = isMinHourSelected() || isMaxHourSelected();
                    mSelectItems[1] =  hour;
                    clampMinute();
                }
                break;
            case 2:
                // The minute affects no other wheel, so only the stored step changes.
                int minute = toMinuteValue(index);
                if (mSelectItems[2] != minute) {
                    mSelectItems[2] = minute;
                }
                break;
        }
    }

    /**
     * Both checks run. When the range is a single day, the hour is first raised to minDate's hour
     * and then capped at maxDate's hour.
     */
    private void clampHour() {
        if (isMinDaySelected()) {
            mSelectItems[1] = Math.max(minDate.get(Calendar.HOUR_OF_DAY), mSelectItems[1]);
            hourChanged = true;
        }
        if (isMaxDaySelected()) {
            int hour = Math.min(maxDate.get(Calendar.HOUR_OF_DAY), mSelectItems[1]);
            mSelectItems[1] = hour;
            hourChanged = true;
        }
    }

    /**
     * As in clampHour, both bounds apply when the first and last hour coincide. Values are
     * compared as step indexes, with each bound minute divided by minuteInterval.
     */
    private void clampMinute() {
        if (isMinHourSelected()) {
            int minute = Math.max(minDate.get(Calendar.MINUTE) / minuteInterval, mSelectItems[2]);
            mSelectItems[2] = minute;
            minuteChanged = true;
        }
        if (isMaxHourSelected()) {
            mSelectItems[2] = Math.min(maxDate.get(Calendar.MINUTE) / minuteInterval, mSelectItems[2]);
            minuteChanged = true;
        }
    }

    @Override
    public String getData(int level, int position) {
        String data = "";
        switch (level) {
            case 0:
                // today is reset to minDate's day before the position is added, so labels do not
                // accumulate across calls. add() carries across month and year ends.
                today.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
                today.add(Calendar.DAY_OF_YEAR, position);
                data = dateFormat.format(today.getTime());
                break;
            case 1:
                data = String.format("%02d", toHourValue(position));
                break;
            case 2:
                // The label is the step index times the interval, so step 3 at interval 15 shows
                // 45.
                data = String.format("%02d", toMinuteValue(position) * minuteInterval);
                break;
        }
        return data;
    }

    @Override
    public int getDataCount(int level) {
        switch (level) {
            case 0:
                return dayCount;
            case 1:
                if (isMinDaySelected()) {
                    // First-day hours run from minDate's hour to 23, or to maxDate's hour when the
                    // range is one day; minDate hour 10 gives 14 entries.
                    return (isMaxDaySelected() ? maxDate.get(Calendar.HOUR_OF_DAY) + 1 : 24)
                            - minDate.get(Calendar.HOUR_OF_DAY);
                } else if (isMaxDaySelected()) {
                    return maxDate.get(Calendar.HOUR_OF_DAY) + 1;
                }
                return 24;
            case 2:
                if (isMinHourSelected()) {
                    if (isMaxHourSelected()) {
                        return maxDate.get(Calendar.MINUTE) / minuteInterval
                                - minDate.get(Calendar.MINUTE) / minuteInterval + 1;
                    }
                    // Within the first hour, the steps run from minDate's step to the last one
                    // before 60. For minute 30 at interval 15, 29 / 15 + 1 = 2 entries: 30 and 45.
                    return (59 - minDate.get(Calendar.MINUTE)) / minuteInterval + 1;
                } else if (isMaxHourSelected()) {
                    return maxDate.get(Calendar.MINUTE) / minuteInterval + 1;
                } else {
                    // A full hour: at a 15-minute interval, 59 / 15 + 1 = 4 entries.
                    return 59 / minuteInterval + 1;
                }
        }
        return 0;
    }

    @Override
    public int getSelectIndex(int level) {
        int index = 0;
        switch(level) {
            case 0:
                index = mSelectItems[0];
                break;
            case 1:
                // The inverse of toHourValue and toMinuteValue: the same offsets are removed so
                // the stored values become wheel positions.
                index = isMinDaySelected() ? mSelectItems[1] - minDate.get(Calendar.HOUR_OF_DAY)
                        : mSelectItems[1];
                break;
            case 2:
                index = isMinHourSelected() ? mSelectItems[2] - minDate.get(Calendar.MINUTE) / minuteInterval
                        : mSelectItems[2];
                break;
        }
        return index;
    }

    @Override
    public boolean shouldChangeItem(int level) {
        boolean should;
        switch (level) {
            case 0:
                should = false;
                break;
            case 1:
                // Each flag is returned once and then cleared, so asking twice about the same
                // change returns false the second time.
                should = hourChanged;
                hourChanged = false;
                break;
            case 2:
                should = minuteChanged;
                minuteChanged = false;
                break;
            default:
                should = false;
        }
        return should;
    }

    @Override
    public int getDefaultSelectIndex(int level) {
        return getSelectIndex(level);
    }

    public Calendar getSelectedDateTime() {
        // Built fresh from a clone of minDate, whose seconds the constructor already zeroed; the
        // day offset is added and the hour and minute are then replaced.
        Calendar calendar = (Calendar) minDate.clone();
        calendar.add(Calendar.DAY_OF_YEAR, mSelectItems[0]);
        calendar.set(Calendar.HOUR_OF_DAY, mSelectItems[1]);
        calendar.set(Calendar.MINUTE, mSelectItems[2] * minuteInterval);
        return calendar;
    }
}
