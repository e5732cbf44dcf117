/*
 * Builds display strings for calendar lists and meeting details, and classifies a meeting as not
 * started, ongoing or expired from its start and end millis. Each language-dependent method reads
 * the meeting_language_flag string at call time and picks a Chinese pattern when it equals "zh",
 * otherwise an English one. The public getters create a new SimpleDateFormat on every access,
 * while the private formatters are single instances shared by all callers. formatDetailTime
 * combines the private helpers and picks a layout from how the start relates to the current year
 * and to the end.
 */
package com.alibaba.meeting.list.core

import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarStatus
import com.obravex.baseutil.Platform
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * 日历的格式输出
 */
internal object CalendarFormat {

    /**
     * Re-evaluated on each access, so a language change takes effect on the next read without
     * restarting.
     */
    @JvmStatic
    val calendarListTitleFormat: SimpleDateFormat
        get() = if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag))
            SimpleDateFormat("yyyy年M月", Locale.CHINA)
        else
            SimpleDateFormat("MMM, yyyy", Locale.ENGLISH)

    @JvmStatic
    val selectDateFormat: SimpleDateFormat
        get() = if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag))
            SimpleDateFormat("yyyy年M月d日 EEE", Locale.CHINA)
        else
            SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH)
    /**
     * Always English locale: hour and minute digits do not depend on the language flag.
     */
    private val dayTimeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)

    private val mCnYearFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
    private val mEnYearFormat = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
    private val mHourFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    private val mEnWeekFirstFormat = SimpleDateFormat("EEE, MMM d", Locale.ENGLISH)
    private val mCnWeekFirstFormat = SimpleDateFormat("EE, M月d日", Locale.CHINA)
    private val mCnWeekBehindFormat = SimpleDateFormat("M月d日 EE", Locale.CHINA)
    private val mCnNoWeekFormat = SimpleDateFormat("M月d日", Locale.CHINA)
    private val mEnNoWeekFormat = SimpleDateFormat("MMM d", Locale.ENGLISH)

    /**
     * 获取日程
     */
    val scheduleDateFormat: SimpleDateFormat
        get() = if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag))
            SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA)
        else
            SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH)

    /**
     * 列表内的日程
     * HH:mm
     */
    @JvmStatic
    fun formatListStartTime(timeMills: Long): String {
        // The Long is formatted as epoch millis through DateFormat.format(Object).
        return dayTimeFormat.format(timeMills)
    }

    /**
     * EE, M月d日/EEE, MMM d
     */
    @JvmStatic
    fun formatTodayShowInfo(calendar: Calendar): String {
        return if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag)) mCnWeekFirstFormat.format(calendar.timeInMillis) else mEnWeekFirstFormat.format(calendar.timeInMillis)
    }

    /**
     * 获取开始时间和结束时间
     */
    @JvmStatic
    fun formatDetailTime(startTimeMills: Long, endTimeMills: Long): String {

        // Both clones share the current Calendar's zone and locale, so the year and day
        // comparisons below use one calendar system.
        val nowTime = Calendar.getInstance()
        val startTime = nowTime.clone() as Calendar
        val endTime = nowTime.clone() as Calendar
        startTime.timeInMillis = startTimeMills
        endTime.timeInMillis = endTimeMills


        val timeString = StringBuilder()

        // Branch order matters: the current-year check runs first, so any start outside this year
        // shows the year on both ends even for a same-day meeting; only then are same-day and
        // same-year cases split.
        when {
            nowTime.get(Calendar.YEAR) != startTime.get(Calendar.YEAR) -> {
                //开始日期不是本年
                timeString.append(formatYearDate(startTime))
                        .append(' ').append(formatHourDate(startTimeMills))
                        .append(" - ").append(formatYearDate(endTime))
                        .append(' ').append(formatHourDate(endTimeMills))
            }
            // Example: 10:00 to 11:00 on one day renders as month, day and weekday, then "10:00 -
            // 11:00", then the zone suffix.
            isSameDay(startTime, endTime) -> {
                //同一天
                timeString.append(formatMonthDate(startTime))
                        .append(' ').append(formatHourDate(startTimeMills))
                        .append(" - ").append(formatHourDate(endTimeMills))
            }
            startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR) -> {
                //同一年
                //月日 时分 - 月日 时分
                timeString.append(formatMonthDateNoWeek(startTime))
                        .append(' ').append(formatHourDate(startTimeMills)).append(" - ").append(formatMonthDateNoWeek(endTime))
                        .append(' ').append(formatHourDate(endTimeMills))
            }
            else -> {
                //不同年
                //月日 时分 - 年月日 时分
                timeString.append(formatMonthDateNoWeek(startTime))
                        .append(' ').append(formatHourDate(startTimeMills))
                        .append(" - ").append(formatYearDate(endTime))
                        .append(' ').append(formatHourDate(endTimeMills))
            }
        }

        // The zone suffix always uses the default zone's short name, with the daylight flag taken from the start time.
        return timeString.append(String.format(Locale.ENGLISH, " (%s)", TimeZone.getDefault().let { it.getDisplayName(it.inDaylightTime(startTime.time), TimeZone.SHORT) })).toString()
    }

    @JvmStatic
    fun isSameDay(item1: Calendar, item2: Calendar): Boolean {
        // Comparing DAY_OF_YEAR together with YEAR avoids matching the same day number in
        // different years; both fields come from each Calendar's own zone.
        return item1.get(Calendar.YEAR) == item2.get(Calendar.YEAR)
                && item1.get(Calendar.DAY_OF_YEAR) == item2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * yyyy年M月d日/MMM d, yyyy
     */
    private fun formatYearDate(calendar: Calendar): String {
        return if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag)) mCnYearFormat.format(calendar.getTimeInMillis()) else mEnYearFormat.format(calendar.getTimeInMillis())
    }

    /**
     * HH:mm
     */
    private fun formatHourDate(timeInMillis: Long): String {
        return mHourFormat.format(timeInMillis)
    }


    /**
     * M月d日/MMM d
     */
    private fun formatMonthDateNoWeek(calendar: Calendar): String {
        return if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag)) mCnNoWeekFormat.format(calendar.getTimeInMillis()) else mEnNoWeekFormat.format(calendar.getTimeInMillis())
    }


    /**
     * M月d日 EE/EEE, MMM d
     */
    private fun formatMonthDate(calendar: Calendar): String {
        return if ("zh" == Platform.getContext().getString(R.string.meeting_language_flag)) mCnWeekBehindFormat.format(calendar.getTimeInMillis()) else mEnWeekFirstFormat.format(calendar.getTimeInMillis())
    }

    //根据开始时间和结束时间返回是否进行中
    fun checkCalendarStatus(beginDate: Long, endDate: Long): Int {
        // Example with begin 1000 and end 2000: now 999 gives NOT_START, 1000 or 2000 gives
        // ONGOING, 2001 gives EXPIRED. If end is before begin, every time at or after begin gives
        // EXPIRED.
        val currentTime = System.currentTimeMillis()
        // Returns NOT_START before the start, ONGOING while running, and EXPIRED after the end.
        // Both ends are inclusive as running.
        return if (currentTime < beginDate) {
            //未开始
            CalendarStatus.NOT_START
        } else if (beginDate <= currentTime && endDate >= currentTime) {
            //进行中
            CalendarStatus.ONGOING
        } else {
            //已结束
            CalendarStatus.EXPIRED
        }
    }
}
