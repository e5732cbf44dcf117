/*
 * Drives an hour/minute wheel picker, with a third AM/PM wheel in 12-hour mode. mSelectItems holds
 * the hour, the minute as a step index of minuteInterval and, in 12-hour mode, the AM_PM value. No
 * wheel's list depends on another. getSelectedTime applies the stored values to a Calendar for the
 * current moment.
 */
package com.obravex.uikit.component.actionsheet;

import android.content.Context;

import com.obravex.uikit.R;

import java.util.Calendar;

public class TimeSelectorAdapter extends BaseSelectorAdapter {

    private final Context appContext;
    private final boolean is24Hour;
    private final int minuteInterval;

    public TimeSelectorAdapter(Context context, int minuteInterval,
                               boolean is24Hour, Calendar time) {
        // Two levels in 24-hour mode; three when the AM/PM wheel is added.
        super(is24Hour ? 2 : 3);
        this.is24Hour = is24Hour;
        // Intervals outside 1–59 fall back to 1, which also keeps the divisions below away from
        // zero.
        this.minuteInterval = minuteInterval > 0 && minuteInterval < 60 ? minuteInterval : 1;
        this.appContext = context.getApplicationContext();
        // 12-hour mode stores HOUR (0–11), so noon and midnight both show as 00 and the AM/PM
        // wheel tells them apart.
        this.mSelectItems[0] = is24Hour ? time.get(Calendar.HOUR_OF_DAY) : time.get(Calendar.HOUR);
        this.mSelectItems[1] = time.get(Calendar.MINUTE) / this.minuteInterval;
        if (!is24Hour) {
            mSelectItems[2] = time.get(Calendar.AM_PM);
        }
    }

    @Override
    public String getData(int level, int position) {
        String data;
        switch (level) {
            case 0:
                data = String.format("%02d", position);
                break;
            case 1:
                data = String.format("%02d", position * minuteInterval);
                break;
            case 2:
                if (position == 0) {
                    data = appContext.getString(R.string.actionsheet_date_am);
                } else {
                    data = appContext.getString(R.string.actionsheet_date_pm);
                }
                break;
            default:
                data = "";
                break;
        }
        return data;
    }

    @Override
    public int getDataCount(int level) {
        switch (level) {
            case 0:
                return is24Hour ? 24 : 12;
            case 1:
                // At interval 15 this gives 59 / 15 + 1 = 4 entries: 00, 15, 30 and 45.
                return 59 / minuteInterval + 1;
            case 2:
                return 2;
        }
        return 0;
    }

    @Override
    public boolean shouldChangeItem(int level) {
        return false;
    }

    @Override
    public int getDefaultSelectIndex(int level) {
        return getSelectIndex(level);
    }

    public Calendar getSelectedTime() {
        // Starts from the current date and time, so the result carries today's date; only the
        // seconds, hour, minute and, in 12-hour mode, AM_PM are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        if (is24Hour) {
            calendar.set(Calendar.HOUR_OF_DAY, mSelectItems[0]);
        } else {
            // HOUR and AM_PM are set instead of HOUR_OF_DAY so Calendar can combine them; position
            // 3 with PM gives 15:00.
            calendar.set(Calendar.AM_PM, mSelectItems[2] == 0 ? Calendar.AM : Calendar.PM);
            calendar.set(Calendar.HOUR, mSelectItems[0]);
        }
        calendar.set(Calendar.MINUTE, mSelectItems[1] * minuteInterval);
        return calendar;
    }
}
