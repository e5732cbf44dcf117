package com.alibaba.meeting.list.weekview

/**
 * Moves the calendar shown by the week pager.
 */
interface ICalenderController {
    fun showNextMonth()

    fun showLastMonth()

    fun backToday()
}
