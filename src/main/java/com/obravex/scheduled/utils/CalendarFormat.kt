package com.obravex.scheduled.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The date-with-year formats are built fresh on each access, so the Chinese-or-English choice
 * follows the locale at call time. The cached formats below keep the locale and zone they were
 * created with.
 */
object CalendarFormat {

    private val hourFormat by lazy { SimpleDateFormat("HH:mm", Locale.ENGLISH) }

    /**
     * 中文年月日格式
     */
    private val cnFullDateFormat by lazy { SimpleDateFormat("yyyy年M月d日", Locale.CHINA) }

    /**
     * 英文年月日格式
     */
    private val enFullDateFormat by lazy { SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH) }

    private val timeFormat by lazy { SimpleDateFormat("HH:mm", Locale.ENGLISH) }

    private val enWeekFirstFormat by lazy { SimpleDateFormat("EEE, MMM d", Locale.ENGLISH) }

    /**
     * 星期-月日次序
     */
    private val cnWeekFirstFormat by lazy { SimpleDateFormat("EE, M月d日", Locale.CHINA) }

    /**
     * 月日-星期次序
     */
    private val cnWeekBehindFormat by lazy { SimpleDateFormat("M月d日 EE", Locale.CHINA) }

    /**
     * Chinese month and day without year
     */
    private val cnDateFormat by lazy { SimpleDateFormat("M月d日", Locale.CHINA) }

    /**
     * English month and day without year
     */
    private val enShortDateFormat by lazy { SimpleDateFormat("MMM d", Locale.ENGLISH) }

    /**
     * get week and date always follow the specified time format
     * Chinese: yyyy年M月d日 EEE
     * other language: EEE, MMM d, yyyy
     */
    val dateWeekFormat: SimpleDateFormat
        @JvmStatic
        get() = if (isChineseLocale())
            SimpleDateFormat("yyyy年M月d日 EEE", Locale.CHINA)
        else SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH)

    val dateTimeFormat: SimpleDateFormat
        get() = if (isChineseLocale())
            SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA)
        else SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH)

    @JvmStatic
    fun formatDateTime(millis: Long): String {
        // Only the millis are read back, so the result depends on the default time zone.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        val weekText = formatWeekDay(calendar)
        val hourText = formatHour(millis)
        // The zone's short name follows daylight saving at that time. An English result looks like
        // "Tue, Mar 5 14:30 (...)".
        return weekText + " " + hourText + String.format(Locale.ENGLISH, " (%s)", TimeZone.getDefault().let { it.getDisplayName(it.inDaylightTime(calendar.time), TimeZone.SHORT) })
    }

    private fun formatHour(millis: Long): String {
        return timeFormat.format(millis)
    }


    private fun formatWeekDay(calendar: Calendar): String {
        return if (isChineseLocale()) {
            // In Chinese the weekday comes after month-day; in English it comes first.
            cnWeekBehindFormat.format(calendar.timeInMillis)
        } else {
            enWeekFirstFormat.format(calendar.timeInMillis)
        }
    }

    fun isChineseLocale(): Boolean {
        // Only the language is compared, so every region of Chinese counts as Chinese.
        val locale = Locale.getDefault()
        return Locale.CHINESE.language == locale.language
    }


}
