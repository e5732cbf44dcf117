/*
 * Holds up to 20 MonthTag entries in memory in an LruCache keyed by the yyyymm integer, and
 * answers whether a month, or a given day, has tags. The companion holds the date helpers that the
 * cache use case also relies on.
 */
package com.alibaba.meeting.list.weekview

import android.support.v4.util.LruCache
import com.alibaba.meeting.widget.SimpleDate
import java.util.Calendar

class MonthTags {
    private val monthTags = LruCache<Int, MonthTag?>(20)

    fun addTag(tag: MonthTag) {
        val key = tag.monthKey
        // Any existing tag for the month is replaced by the new one.
        if (monthTags.get(key) != null) {
            monthTags.remove(key)
        }
        monthTags.put(key, tag)
    }

    /**
     * 无缓存tag时加入缓存
     */
    fun checkIfNullReplace(tag: MonthTag): Boolean {
        val key = tag.monthKey
        // An existing tag is kept. Returns true only when the month had no tag and this one was
        // stored.
        if (monthTags[key] == null) {
            monthTags.put(key, tag)
            return true
        }
        return false
    }

    fun hasMonthTag(year: Int, month: Int): Boolean {
        val key = getMonthTagKey(year, month)
        return monthTags[key] != null
    }

    fun hasTagAtDay(year: Int, month: Int, dayOfMonth: Int): Boolean {
        val key = getMonthTagKey(year, month)
        val monthTag = monthTags[key]
        // A month not held in memory counts as having no tag on any day.
        val has = monthTag?.hasTagAtDay(dayOfMonth) ?: false
        return has
    }

    companion object {
        @JvmStatic
        fun applySimpleDate(calendar: Calendar, date: SimpleDate) {
            calendar[Calendar.YEAR] = date.year
            calendar[Calendar.MONTH] = date.month
            calendar[Calendar.DAY_OF_MONTH] = date.dayOfMonth
            // Zeroing the time of day makes the calendar represent midnight of the given date.
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }

        /**
         * yyyymm
         * 
         * @param year
         *            //如：2018
         * @param month
         *            //如：6
         */
        @JvmStatic
        fun getMonthTagKey(year: Int, month: Int): Int {
            // The use case passes Calendar month values, which are 0-based, so June 2018 gives
            // 2018*100+5 = 201805. Months stay below 100, so keys for different months never
            // collide.
            return year * 100 + month
        }
    }
}
