/*
 * Indexes one month's day tags by day of month so calendar cells can ask whether a day has a
 * meeting.
 */
package com.alibaba.meeting.list.weekview

import android.util.SparseArray
import java.util.Calendar

class MonthTag @JvmOverloads constructor(internal val monthKey: Int, private val monthOfYear: Int, dayTags: List<DayTag>?, tempCalendar: Calendar = Calendar.getInstance()) {

    private var mDayTags: SparseArray<DayTag>?

    init {
        if (dayTags != null) {
            // Tags whose month differs from monthOfYear are skipped; SparseArray.append overwrites
            // an existing key, so a later tag for the same day replaces an earlier one.
            mDayTags = SparseArray(dayTags.size)
            for (tag in dayTags) {
                if (tag.convertDate.month != monthOfYear) {
                    continue
                }
                // The shared tempCalendar is reused for each tag to read its day of month.
                MonthTags.applySimpleDate(tempCalendar, tag.convertDate)
                mDayTags!!.append(tempCalendar.get(Calendar.DAY_OF_MONTH), tag)
            }
        } else {
            mDayTags = SparseArray(0)
        }
    }

    internal fun hasTagAtDay(dayOfMonth: Int): Boolean {
        val tag = mDayTags!!.get(dayOfMonth)
        // A stored tag counts only when its hasMeeting flag is set; missing days give false.
        return tag != null && tag.hasMeeting
    }

    companion object {
        private val TAG = "MonthTag"
    }
}
