package com.alibaba.meeting.list.weekview

import com.alibaba.meeting.widget.SimpleDate
import java.util.Calendar

object MonthTagUtils {

    /**
     * The months touched by the week of [calendar] (one or two) whose tags [monthTags] does not hold
     * yet, each as a range from its first day to the first day of the next month.
     */
    @JvmStatic
    fun getQueryPeriods(calendar: Calendar, monthTags: MonthTags): List<MonthTagProvider.QueryPair> {
        val day = calendar.clone() as Calendar
        day.set(Calendar.DAY_OF_WEEK, day.firstDayOfWeek)
        val weekStart = day.clone() as Calendar
        day.add(Calendar.DAY_OF_MONTH, 6)
        val periods = ArrayList<MonthTagProvider.QueryPair>()
        for (month in listOf(weekStart, day)) {
            val year = month.get(Calendar.YEAR)
            val monthOfYear = month.get(Calendar.MONTH)
            if (monthTags.hasMonthTag(year, monthOfYear) || periods.any { it.start.year == year && it.start.month == monthOfYear }) {
                continue
            }
            val next = month.clone() as Calendar
            next.set(Calendar.DAY_OF_MONTH, 1)
            next.add(Calendar.MONTH, 1)
            periods.add(MonthTagProvider.QueryPair(SimpleDate(year, monthOfYear, 1),
                    SimpleDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1)))
        }
        return periods
    }
}
