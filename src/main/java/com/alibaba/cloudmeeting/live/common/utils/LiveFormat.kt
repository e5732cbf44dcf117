/*
 * Formats a start time, or a start-end range, for display. It picks date patterns by comparing the
 * start year with the current year and checking whether both ends fall on the same day. It chooses
 * Chinese or English patterns from a language-flag string resource and ends with the default time
 * zone's short name in parentheses. All formatters are shared, object-level instances.
 */
package com.alibaba.cloudmeeting.live.common.utils

import com.alibaba.cloudmeeting.live.R
import com.obravex.baseutil.Platform

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object LiveFormat {

    private val dayTimeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)

    /**
     * The Chinese patterns are used when the live_language_flag resource equals "zh", and the
     * English ones otherwise.
     */
    private val mCnYearFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
    private val mEnYearFormat = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
    private val mHourFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    private val mEnWeekFirstFormat = SimpleDateFormat("EEE, MMM d", Locale.ENGLISH)
    private val mCnWeekFirstFormat = SimpleDateFormat("EE, M月d日", Locale.CHINA)
    private val mCnWeekBehindFormat = SimpleDateFormat("M月d日 EE", Locale.CHINA)
    private val mCnNoWeekFormat = SimpleDateFormat("M月d日", Locale.CHINA)
    private val mEnNoWeekFormat = SimpleDateFormat("MMM d", Locale.ENGLISH)

    /**
     * Produces "date HH:mm (zone)". The year appears only when the start falls in another calendar
     * year than now; otherwise only month and day are shown, with no weekday.
     */
    @JvmStatic
    fun formatDetailTime(startTimeMills: Long): String {
        val builder = StringBuilder()
        val currentCalendar = Calendar.getInstance()
        // Cloning the current calendar keeps its time zone, so the year comparison uses one zone
        // for both values.
        val startCalendar = currentCalendar.clone() as Calendar
        startCalendar.timeInMillis = startTimeMills

        if (currentCalendar.get(Calendar.YEAR) != startCalendar[Calendar.YEAR]) {
            builder.append(formatYearDate(startCalendar)).append(' ').append(formatHourDate(startTimeMills))
        } else {
            builder.append(formatMonthDateNoWeek(startCalendar))
                .append(' ')
                .append(formatHourDate(startTimeMills))
        }
        // The short name is the daylight one when daylight saving is in effect at the start
        // time.
        val defaultStr = TimeZone.getDefault().let { it.getDisplayName(it.inDaylightTime(Date(startTimeMills)), TimeZone.SHORT) }
        builder.append(String.format(Locale.ENGLISH, " (%s)", defaultStr))
        return builder.toString()
    }

    // The year is shown when the start is not in the current year; the weekday only when both times fall on the same day.
    @JvmStatic
    fun formatDetailTime(startTimeMills: Long, endTimeMills: Long): String {
        val builder = StringBuilder()
        val currentCalendar = Calendar.getInstance()
        val startCalendar = currentCalendar.clone() as Calendar
        val endCalendar = currentCalendar.clone() as Calendar
        startCalendar.timeInMillis = startTimeMills
        endCalendar.timeInMillis = endTimeMills

        // A start in another year gives both ends full dates, even when the end falls in the
        // current year.
        if (currentCalendar.get(Calendar.YEAR) != startCalendar[Calendar.YEAR]) {
            builder.append(formatYearDate(startCalendar)).append(' ').append(formatHourDate(startTimeMills))
                .append(" - ").append(formatYearDate(endCalendar)).append(' ').append(formatHourDate(endTimeMills))
        } else if (isSameDay(startCalendar, endCalendar)) {
            // On the same day, the date and weekday appear once and only the end hour follows, for
            // example "date 09:00 - 10:30".
            builder.append(formatMonthDate(startCalendar))
                .append(' ')
                .append(formatHourDate(startTimeMills))
                .append(" - ")
                .append(formatHourDate(endTimeMills))
        } else if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
            // Different days within the start's year: each end gets month and day without a
            // weekday.
            builder.append(formatMonthDateNoWeek(startCalendar))
                .append(' ')
                .append(formatHourDate(startTimeMills))
                .append(" - ")
                .append(formatMonthDateNoWeek(endCalendar))
                .append(' ')
                .append(formatHourDate(endTimeMills))
        } else {
            // Reached when the start is in the current year but the end is in a different year, so
            // only the end carries its year.
            builder.append(formatMonthDateNoWeek(startCalendar))
                .append(' ')
                .append(formatHourDate(startTimeMills))
                .append(" - ")
                .append(formatYearDate(endCalendar))
                .append(' ')
                .append(formatHourDate(endTimeMills))
        }
        // The zone name follows the start time's daylight state, even if the range crosses a
        // daylight-saving change.
        val defaultStr = TimeZone.getDefault().let { it.getDisplayName(it.inDaylightTime(Date(startTimeMills)), TimeZone.SHORT) }
        builder.append(String.format(Locale.ENGLISH, " (%s)", defaultStr))
        return builder.toString()
    }

    /**
     * Compares year and day-of-year, so the result depends on each calendar's own time zone; the
     * callers pass clones that share one zone.
     */
    @JvmStatic
    fun isSameDay(item1: Calendar, item2: Calendar): Boolean {
        return item1.get(Calendar.YEAR) == item2.get(Calendar.YEAR) &&
                item1.get(Calendar.DAY_OF_YEAR) == item2.get(Calendar.DAY_OF_YEAR)
    }

    private fun formatYearDate(calendar: Calendar): String {
        // The language flag is read from resources on each call instead of being cached.
        return if ("zh" == Platform.getContext().getString(R.string.live_language_flag)) {
            mCnYearFormat.format(calendar.timeInMillis)
        } else {
            mEnYearFormat.format(calendar.timeInMillis)
        }
    }

    /**
     * Uses a 24-hour clock, so 2:05 PM renders as 14:05.
     */
    private fun formatHourDate(timeInMillis: Long): String {
        return mHourFormat.format(timeInMillis)
    }

    private fun formatMonthDateNoWeek(calendar: Calendar): String {
        return if ("zh" == Platform.getContext().getString(R.string.live_language_flag)) {
            mCnNoWeekFormat.format(calendar.timeInMillis)
        } else {
            mEnNoWeekFormat.format(calendar.timeInMillis)
        }
    }

    /**
     * Used only for same-day ranges; the Chinese pattern puts the weekday after the date, the
     * English one before it.
     */
    private fun formatMonthDate(calendar: Calendar): String {
        return if ("zh" == Platform.getContext().getString(R.string.live_language_flag)) {
            mCnWeekBehindFormat.format(calendar.timeInMillis)
        } else {
            mEnWeekFirstFormat.format(calendar.timeInMillis)
        }
    }
}
