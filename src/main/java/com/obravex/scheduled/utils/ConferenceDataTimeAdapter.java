/*
 * Drives a three-column day, hour and minute picker limited to the span between two calendars,
 * optionally led by a "right now" row. mSelectItems holds the state as day row, absolute hour and
 * minute slot (minute divided by minuteInterval). The getters translate these to and from visible
 * row positions, which shift on the first day and first hour because earlier rows are dropped.
 * setSelectIndex updates the state, clamps the lower columns and raises flags that
 * shouldChangeItem reports once. getSelectedCalendar turns the state back into a time.
 */
package com.obravex.scheduled.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.obravex.scheduled.R;
import com.obravex.uikit.component.actionsheet.BaseSelectorAdapter;

import java.text.DateFormat;
import java.util.Calendar;

public class ConferenceDataTimeAdapter extends BaseSelectorAdapter {

  private final Context context;
  private final Calendar minCalendar;
  private final Calendar maxCalendar;
  private final DateFormat dateFormat;
  /**
   * When true, day row 0 is the "right now" entry and every real day moves down one row, which the
   * -1 and +1 adjustments throughout account for.
   */
  private final boolean allowRightNow;
  private final int minuteInterval;
  /**
   * Reused by getData for every day label; only its date fields are reset per call.
   */
  private Calendar dayCalendar;
  private int dayCount;

  /**
   * One-shot flags set when a higher column changes this column's rows or selection;
   * shouldChangeItem reads and clears them.
   */
  private boolean hourChanged;
  private boolean minuteChanged;

  public ConferenceDataTimeAdapter(Context context, Calendar startCalendar, Calendar endCalendar,
      Calendar selectCalendar, int minuteInterval, boolean allowRightNow) {
    super(3);
    this.allowRightNow = allowRightNow;
    this.dateFormat = CalendarFormat.INSTANCE.getDateWeekFormat();
    this.context = context.getApplicationContext();
    // Bounds given in reverse are swapped, so minCalendar is never after maxCalendar.
    if (startCalendar.after(endCalendar)) {
      this.minCalendar = endCalendar;
      this.maxCalendar = startCalendar;
    } else {
      this.minCalendar = startCalendar;
      this.maxCalendar = endCalendar;
    }

    this.minCalendar.set(Calendar.SECOND, 0);
    this.maxCalendar.set(Calendar.SECOND, 0);

    this.minuteInterval = minuteInterval;
    initSelection(selectCalendar);

    dayCalendar = Calendar.getInstance();

    Calendar cloned = (Calendar) this.maxCalendar.clone();
    cloned.set(Calendar.HOUR_OF_DAY, 23);
    cloned.set(Calendar.MINUTE, 59);
    cloned.set(Calendar.SECOND, 59);

    // Whole days from min to the end of max's day, plus one. Example: min Jan 1 10:00 and max Jan
    // 3 15:00 give 2 days 13:59:59, so 2 + 1 = 3 rows.
    dayCount = (int) ((cloned.getTimeInMillis() - this.minCalendar.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS)
        + 1;
  }

  private void initSelection(Calendar selectCalendar) {
    if (selectCalendar == null) {
      mSelectItems[0] = 0;
      mSelectItems[1] = 0;
      mSelectItems[2] = 0;
      return;
    }

    // Only a time strictly between the bounds is kept; anything else, including one equal to a
    // bound, starts at minCalendar.
    Calendar selected =
        minCalendar.before(selectCalendar) && selectCalendar.before(maxCalendar) ? (Calendar) selectCalendar
            .clone() : (Calendar) minCalendar.clone();

    Calendar yearCalendar = (Calendar) minCalendar.clone();

    int i = 0;
    // Across years, adds the rest of min's year, every full year between, then the selected day of
    // year. Example: min Dec 30 (day 364 of 365), selected Jan 2: 365 - 364 = 1, plus 2 gives 3.
    if (selected.get(Calendar.YEAR) - yearCalendar.get(Calendar.YEAR) > 0) {

      while (true) {

        if (yearCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)) {
          i += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR) - yearCalendar.get(Calendar.DAY_OF_YEAR);
        } else {
          if (yearCalendar.get(Calendar.YEAR) == selected.get(Calendar.YEAR)) {
            i += selected.get(Calendar.DAY_OF_YEAR);
            break;
          } else {
            i += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
          }
        }

        yearCalendar.add(Calendar.YEAR, 1);
      }

    } else {

      i = selected.get(Calendar.DAY_OF_YEAR) - minCalendar.get(Calendar.DAY_OF_YEAR);

    }

    // Hour is stored as an absolute hour and minute as a slot index, not as row positions.
    mSelectItems[0] = allowRightNow ? i + 1 : i;
    mSelectItems[1] = selected.get(Calendar.HOUR_OF_DAY);
    mSelectItems[2] = selected.get(Calendar.MINUTE) / minuteInterval;
  }

  @Override
  public void setSelectIndex(int col, int index) {
    switch (col) {
      case 0:
        // Row 0 is re-applied even when unchanged, so picking it always re-runs the clamping.
        if (mSelectItems[0] != index || index == 0) {
          // Evaluated on the old day before it is replaced: leaving the start day, end day or
          // right now, or moving to right now, changes the hour rows.
          hourChanged = isStartDay() || isEndDay() || isRightNowSelected()
              || (index == 0 && allowRightNow);
          mSelectItems[0] = index;
          adjustHourRange();
          minuteChanged = hourChanged;
          adjustMinuteRange();
        }
        break;
      case 1:
        // Uses the current day to map the row, so the day column must already be set.
        int hour = toHour(index);
        if (mSelectItems[1] != hour) {
          minuteChanged = isAtMinHour() || isAtMaxHour() || isRightNowSelected();
          mSelectItems[1] = hour;
          adjustMinuteRange();
        }

        break;
      case 2:
        int minute = toMinute(index);
        if (mSelectItems[2] != minute) {
          mSelectItems[2] = minute;
        }
        break;
    }
  }

  /**
   * On the start day, rows begin at min's hour; example: min hour 14 makes row 0 hour 14.
   */
  private int toHour(int index) {
    if (isStartDay()) {
      return index + minCalendar.get(Calendar.HOUR_OF_DAY);
    } else {
      return index;
    }
  }

  /**
   * On min's hour, rows begin at min's minute slot; example: interval 15 and min minute 30 give
   * offset 2, so row 0 is slot 2, shown as 30.
   */
  private int toMinute(int index) {
    int minuteOffset = minCalendar.get(Calendar.MINUTE) / minuteInterval;
    if (isAtMinHour()) {
      return index + minuteOffset;
    } else {
      return index;
    }
  }

  /**
   * Pulls the stored hour into the new day's allowed range; other days leave it untouched.
   */
  private void adjustHourRange() {
    if (isStartDay()) {
      mSelectItems[1] = Math.max(minCalendar.get(Calendar.HOUR_OF_DAY), mSelectItems[1]);
      hourChanged = true;
    } else if (isEndDay()) {
      mSelectItems[1] = Math.min(maxCalendar.get(Calendar.HOUR_OF_DAY), mSelectItems[1]);
      hourChanged = true;
    }
  }

  private void adjustMinuteRange() {
    if (isAtMinHour()) {
      mSelectItems[2] =
          Math.max(minCalendar.get(Calendar.MINUTE) / minuteInterval, mSelectItems[2]);
      minuteChanged = true;
    } else if (isAtMaxHour()) {
      mSelectItems[2] =
          Math.min(maxCalendar.get(Calendar.MINUTE) / minuteInterval, mSelectItems[2]);
      minuteChanged = true;
    }
  }

  private boolean isAtMaxHour() {
    return isEndDay() && maxCalendar.get(Calendar.HOUR_OF_DAY) == mSelectItems[1];
  }

  private boolean isAtMinHour() {
    return isStartDay() && mSelectItems[1] == minCalendar.get(Calendar.HOUR_OF_DAY);
  }

  @Override
  public String getData(int col, int index) {
    switch (col) {
      case 0:
        if (allowRightNow && index == 0) {
          return context.getString(R.string.live_schedule_conference_time_rightnow);
        } else {
          // Reset to min's date on each call, so the add below always counts from the first day
          // instead of accumulating.
          dayCalendar.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH),
              minCalendar.get(Calendar.DATE));

          dayCalendar.add(Calendar.DAY_OF_YEAR, allowRightNow ? index - 1 : index);

          return dateFormat.format(dayCalendar.getTime());
        }

      case 1:
        // With right now chosen, the hour and minute columns each show one blank row.
        if (isRightNowSelected() && index == 0) {
          return " ";
        }
        return String.format("%02d", toHour(index));
      case 2:
        if (isRightNowSelected() && index == 0) {
          return " ";
        }
        return String.format("%02d", toMinute(index) * minuteInterval);
    }

    return "";
  }

  @Override
  public int getDataCount(int col) {
    switch (col) {
      case 0:
        return allowRightNow ? dayCount + 1 : dayCount;
      case 1:
        if (isRightNowSelected()) {
          return 1;
        } else {
          // Example: min hour 14 gives 24 - 14 = 10 rows on the start day; max hour 9 gives 10
          // rows (0 to 9) on the end day.
          if (isStartDay()) {
            return 24 - minCalendar.get(Calendar.HOUR_OF_DAY);
          } else if (isEndDay()) {
            return maxCalendar.get(Calendar.HOUR_OF_DAY) + 1;
          } else {
            return 24;
          }
        }

      case 2:
        if (isRightNowSelected()) {
          return 1;
        } else {
          // Example with interval 15: min minute 30 gives (59 - 30) / 15 + 1 = 2 rows, max minute
          // 20 gives 20 / 15 + 1 = 2, any other hour 59 / 15 + 1 = 4.
          if (isAtMinHour()) {
            return (59 - minCalendar.get(Calendar.MINUTE)) / minuteInterval + 1;
          } else if (isAtMaxHour()) {
            return maxCalendar.get(Calendar.MINUTE) / minuteInterval + 1;
          } else {
            return 59 / minuteInterval + 1;
          }
        }

    }
    return 0;
  }

  /**
   * With right now, the start day sits at row 1 and the end day at row dayCount; otherwise at rows
   * 0 and dayCount - 1.
   */
  private boolean isStartDay() {
    return (allowRightNow && mSelectItems[0] == 1) || (!allowRightNow && mSelectItems[0] == 0);
  }

  private boolean isRightNowSelected() {
    return allowRightNow && mSelectItems[0] == 0;
  }

  private boolean isEndDay() {
    return (allowRightNow && mSelectItems[0] == dayCount) || (!allowRightNow && mSelectItems[0] == dayCount - 1);
  }

  @Override
  public int getSelectIndex(int col) {
    // Inverse of toHour and toMinute: converts the stored hour and slot back into row positions
    // for the current day.
    switch (col) {
      case 0:
        return mSelectItems[0];
      case 1:
        if (isRightNowSelected()) {
          return 0;
        } else {
          if (isStartDay()) {
            return mSelectItems[1] - minCalendar.get(Calendar.HOUR_OF_DAY);
          } else {
            return mSelectItems[1];
          }
        }

      case 2:
        if (isRightNowSelected()) {
          return 0;
        } else {
          if (isAtMinHour()) {
            return mSelectItems[2] - minCalendar.get(Calendar.MINUTE) / minuteInterval;
          } else {
            return mSelectItems[2];
          }
        }
    }

    return 0;
  }

  @Override
  public boolean shouldChangeItem(int col) {
    switch (col) {
      case 0:
        return false;
      case 1:
        boolean value1 = hourChanged;
        hourChanged = false;
        return value1;
      case 2:
        boolean value2 = minuteChanged;
        minuteChanged = false;
        return value2;
    }

    return false;
  }

  @Override
  public int getDefaultSelectIndex(int col) {
    return getSelectIndex(col);
  }

  public Calendar getSelectedCalendar() {
    // Yields the clock time at the moment of this call, not a value derived from the bounds.
    if (isRightNowSelected()) {
      return Calendar.getInstance();
    }
    Calendar calendar = (Calendar) minCalendar.clone();
    calendar.add(Calendar.DAY_OF_YEAR, allowRightNow ? mSelectItems[0] - 1 : mSelectItems[0]);
    calendar.set(Calendar.HOUR_OF_DAY, mSelectItems[1]);
    calendar.set(Calendar.MINUTE, mSelectItems[2] * minuteInterval);

    return calendar;
  }

}
