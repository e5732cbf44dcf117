/*
 * Drives a three-wheel year/month/day picker limited to the range between two Calendars, which are
 * swapped if given in reverse order. mSelectItems keeps the year as an offset from minDate's year,
 * the month as a Calendar month (0–11) and the day as a day of month, and selectedDate mirrors
 * these values. getData, getDataCount and getSelectIndex turn the stored values into wheel
 * positions; when a boundary year or month is selected, those positions start at minDate's month
 * or day. setSelectIndex changes one level, clamps the lower levels back into range and raises
 * needsUpdate, which shouldChangeItem reports so the caller reloads the month and day wheels.
 */
package com.obravex.uikit.component.actionsheet;

import android.content.Context;

import com.obravex.uikit.R;

import java.util.Calendar;

public class DateSelectorAdapter extends BaseSelectorAdapter {

    private final Context appContext;
    private final Calendar minDate;
    private final Calendar maxDate;
    /**
     * Holds the current year, month and day. When initialDate lies inside the range this is that
     * same Calendar object; otherwise it is a clone of minDate.
     */
    private Calendar selectedDate;
    /**
     * Set when a year or month change alters which months or days are valid. shouldChangeItem
     * reads it and clears it only when asked about level 2.
     */
    private boolean needsUpdate;

    public DateSelectorAdapter(Context context, Calendar beginDate, Calendar endDate, Calendar initialDate) {
        super(3);
        this.appContext = context.getApplicationContext();
        // after() compares instants, so arguments passed in reverse still leave minDate no later
        // than maxDate.
        if (beginDate.after(endDate)) {
            this.minDate = endDate;
            this.maxDate = beginDate;
        } else {
            this.minDate = beginDate;
            this.maxDate = endDate;
        }
        setInitialDate(initialDate);
    }

    private void setInitialDate(Calendar initialDate) {
        // Accepts initialDate only when it is strictly after minDate and not after maxDate. An
        // initialDate equal to minDate, or one outside the range, falls back to a clone of
        // minDate, which has the same fields.
        if (minDate.before(initialDate) && !maxDate.before(initialDate)) {
            selectedDate = initialDate;
        } else {
            selectedDate = (Calendar) minDate.clone();
        }
        // The year is stored relative to minDate's year so that it equals the year wheel position;
        // for example, minDate in year Y and a selection in Y+2 gives 2.
        mSelectItems[0] = selectedDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR);
        mSelectItems[1] = selectedDate.get(Calendar.MONTH);
        mSelectItems[2] = selectedDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Maps a day wheel position to a day of month. In minDate's own year and month the list starts
     * at minDate's day, so position 0 with minDate on the 15th gives 15; in every other month the
     * list starts at 1.
     */
    private int toDayValue(int value) {
        if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)
                && selectedDate.get(Calendar.MONTH) == minDate.get(Calendar.MONTH)) {
            return value + minDate.get(Calendar.DAY_OF_MONTH);
        }
        return value + 1;
    }

    /**
     * Maps a month wheel position to a Calendar month (0–11). Only in minDate's year is the list
     * shifted to start at minDate's month; for example, minDate in month 3 makes position 2 month
     * 5.
     */
    private int toMonthValue(int value) {
        if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)) {
            return value + minDate.get(Calendar.MONTH);
        }
        return value;
    }

    @Override
    public void setSelectIndex(int level, int index) {
        switch (level) {
            case 0:
                // A re-selection of the current year is ignored, so the date and the flags stay
                // untouched.
                if (mSelectItems[0] != index) {
                    // Month and day are reset to January 1 first, so that changing the year cannot
                    // roll the lenient Calendar forward, as February 29 would in a non-leap year.
                    // clampMonth and clampDay then reapply the stored month and day.
                    selectedDate.set(Calendar.MONTH, Calendar.JANUARY);
                    selectedDate.set(Calendar.DAY_OF_MONTH, 1);
                    // This is checked against the old year. Leaving minDate's or maxDate's year
                    // means the month and day lists were cut short there and must be reloaded.
                    needsUpdate = selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)
                            || selectedDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR);
                    mSelectItems[0] = index;
                    selectedDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) + index);
                    // clampMonth must run before clampDay, because the day bounds and
                    // getActualMaximum depend on the final month.
                    clampMonth();
                    clampDay();
                }
                break;
            case 1:
                // The wheel position is converted to a Calendar month before the comparison,
                // because mSelectItems[1] stores the month value, not the position.
                int month = toMonthValue(index);
                if (mSelectItems[1] != month) {
                    // Day is set to 1 before the month changes, for the same rollover reason as in
                    // case 0; for example, day 31 would otherwise spill out of a 30-day month.
                    selectedDate.set(Calendar.DAY_OF_MONTH, 1);
                    mSelectItems[1] = month;
                    selectedDate.set(Calendar.MONTH, mSelectItems[1]);
                    // Any month change can change the day count or its bounds, so the day wheel is
                    // always flagged.
                    needsUpdate = true;
                    clampDay();
                }
                break;
            case 2:
                // No lower level depends on the day, so no clamping or flag is needed here.
                int day = toDayValue(index);
                if (mSelectItems[2] != day) {
                    mSelectItems[2] = day;
                    selectedDate.set(Calendar.DAY_OF_MONTH, mSelectItems[2]);
                }
                break;
        }
    }

    /**
     * Pulls the stored month into range for the new year. In minDate's year it is raised to at
     * least minDate's month; in maxDate's year it is lowered to at most maxDate's month. Each of
     * these branches flags a reload, because those years show a shorter month list.
     */
    private void clampMonth() {
        if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)) {
            mSelectItems[1] = Math.max(minDate.get(Calendar.MONTH), mSelectItems[1]);
            needsUpdate = true;
        } else if (selectedDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR)) {
            int month = Math.min(maxDate.get(Calendar.MONTH), mSelectItems[1]);
            mSelectItems[1] = month;
            needsUpdate = true;
        } else if (mSelectItems[1] == Calendar.FEBRUARY) {
            // February's day count depends on the year
            needsUpdate = true;
        }
        selectedDate.set(Calendar.MONTH, mSelectItems[1]);
    }

    /**
     * Fits the stored day into the current month. In minDate's month it is capped at the month's
     * length and raised to at least minDate's day; in maxDate's month it is capped at maxDate's
     * day; elsewhere it is capped at the month's actual length, so day 31 moved into a 30-day
     * month becomes 30. This needs selectedDate to already hold the final year and month.
     */
    private void clampDay() {
        if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)
                && selectedDate.get(Calendar.MONTH) == minDate.get(Calendar.MONTH)) {
            int day = Math.min(selectedDate.getActualMaximum(Calendar.DATE), mSelectItems[2]);
            mSelectItems[2] = Math.max(minDate.get(Calendar.DAY_OF_MONTH), day);
        } else if (selectedDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR)
                && selectedDate.get(Calendar.MONTH) == maxDate.get(Calendar.MONTH)) {
            int day = Math.min(maxDate.get(Calendar.DATE), mSelectItems[2]);
            mSelectItems[2] = day;
        } else {
            mSelectItems[2] = Math.min(selectedDate.getActualMaximum(Calendar.DATE),
                    mSelectItems[2]);
        }
        selectedDate.set(Calendar.DAY_OF_MONTH, mSelectItems[2]);
    }

    @Override
    public String getData(int level, int position) {
        switch (level) {
            case 0:
                // Each year label is minDate's year plus the position, formatted through a string
                // resource.
                return appContext.getString(R.string.actionsheet_date_year, minDate.get(Calendar.YEAR) + position);
            case 1:
                // Adds 1 because Calendar months are zero-based, while the label shows 1–12.
                return appContext.getString(R.string.actionsheet_date_month, toMonthValue(position) + 1);
            case 2:
                return appContext.getString(R.string.actionsheet_date_day, toDayValue(position));
            default:
                return "";
        }
    }

    @Override
    public int getDataCount(int level) {
        int value = 0;
        switch (level) {
            case 0:
                // The count is inclusive, so years Y to Y+2 give 3 wheel items.
                value = maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR) + 1;
                break;
            case 1:
                // When the whole range lies in one year, only the months between the two bounds
                // are listed.
                if (maxDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)) {
                    value = maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH) + 1;
                } else {
                    if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)) {
                        // In minDate's year the months run from minDate's month to December, so
                        // month 2 gives 10 items. In maxDate's year they run from January to
                        // maxDate's month, so month 7 gives 8 items.
                        value = 12 - minDate.get(Calendar.MONTH);
                    } else if (selectedDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR)) {
                        value = maxDate.get(Calendar.MONTH) + 1;
                    } else {
                        value = 12;
                    }
                }
                break;
            case 2:
                if (maxDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)) {
                    if (maxDate.get(Calendar.MONTH) == minDate.get(Calendar.MONTH)) {
                        // A range inside a single month lists only the days from minDate's day to
                        // maxDate's day, so the 10th to the 20th gives 11 items.
                        value = maxDate.get(Calendar.DAY_OF_MONTH)
                                - minDate.get(Calendar.DAY_OF_MONTH) + 1;
                    } else {
                        if (selectedDate.get(Calendar.MONTH) == minDate.get(Calendar.MONTH)) {
                            // In minDate's month the list starts at minDate's day; a 31-day month
                            // with minDate on the 15th gives 17 items, the 15th to the 31st.
                            value = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                                    - minDate.get(Calendar.DAY_OF_MONTH) + 1;
                        } else if (selectedDate.get(Calendar.MONTH) == maxDate.get(Calendar.MONTH)) {
                            value = maxDate.get(Calendar.DAY_OF_MONTH);
                        } else {
                            value = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                        }
                    }
                } else {
                    if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)) {
                        if (selectedDate.get(Calendar.MONTH) == minDate.get(Calendar.MONTH)) {
                            value = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                                    - minDate.get(Calendar.DAY_OF_MONTH) + 1;
                        } else {
                            value = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                        }
                    } else if (selectedDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR)) {
                        if (selectedDate.get(Calendar.MONTH) == maxDate.get(Calendar.MONTH)) {
                            value = maxDate.get(Calendar.DAY_OF_MONTH);
                        } else {
                            value = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                        }
                    } else {
                        value = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                }
                break;
        }
        return value;
    }

    @Override
    public int getSelectIndex(int level) {
        int index = 0;
        switch (level) {
            case 0:
                index = mSelectItems[0];
                break;
            case 1:
                // Turns the stored Calendar month back into a position by removing minDate's month
                // offset in minDate's year. This is the inverse of toMonthValue.
                index = selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR) ?
                        mSelectItems[1] - minDate.get(Calendar.MONTH) : mSelectItems[1];
                break;
            case 2:
                // This is the inverse of toDayValue. It subtracts minDate's day in minDate's month
                // and 1 elsewhere, because days start at 1 while positions start at 0.
                if (selectedDate.get(Calendar.YEAR) == minDate.get(Calendar.YEAR)
                        && selectedDate.get(Calendar.MONTH) == minDate.get(Calendar.MONTH)) {
                    index = mSelectItems[2] - minDate.get(Calendar.DAY_OF_MONTH);
                } else {
                    index = mSelectItems[2] - 1;
                }
                break;
        }
        return index;
    }

    @Override
    public boolean shouldChangeItem(int level) {
        switch (level) {
            case 0:
                // The year list depends only on the bounds, so it never needs reloading.
                return false;
            case 1:
                // Level 1 reads the flag without clearing it, so level 2 can still see the same
                // change. The caller must ask about level 1 before level 2, or the month wheel
                // misses the change.
                return needsUpdate;
            case 2:
                boolean should = needsUpdate;
                needsUpdate = false;
                return should;
        }
        return false;
    }

    public Calendar getSelectedDate() {
        // Returns the live selectedDate object itself, so later wheel changes show up in it.
        return selectedDate;
    }

    @Override
    public int getDefaultSelectIndex(int level) {
        // The default selection is the current selection, which the constructor first sets from
        // initialDate.
        return getSelectIndex(level);
    }
}
