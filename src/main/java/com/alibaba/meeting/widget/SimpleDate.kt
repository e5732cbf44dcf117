package com.alibaba.meeting.widget

import java.io.Serializable
import java.util.Calendar

/**
 * A day without time: year, month (0-based, as in [Calendar.MONTH]) and day of month. Serializable,
 * since the day tags that carry it are cached.
 */
class SimpleDate(var year: Int, var month: Int, var dayOfMonth: Int) : Serializable {

    fun reset(year: Int, month: Int, dayOfMonth: Int) {
        this.year = year
        this.month = month
        this.dayOfMonth = dayOfMonth
    }

    fun isSameMonth(other: SimpleDate): Boolean = year == other.year && month == other.month

    fun isSameDate(other: SimpleDate): Boolean = isSameMonth(other) && dayOfMonth == other.dayOfMonth

    companion object {
        /**
         * Today, read from the clock on every access.
         */
        val TODAY: SimpleDate
            get() = Calendar.getInstance().let { SimpleDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH)) }
    }
}
