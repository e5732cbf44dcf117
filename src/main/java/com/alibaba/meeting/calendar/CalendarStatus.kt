package com.alibaba.meeting.calendar

/**
 * 日历状态
 */
object CalendarStatus {
    /**
     * Status codes are plain Ints, so other values pass unchecked.
     */
    const val ONGOING = 1   //进行中
    const val NOT_START = 2 //未开始
    const val EXPIRED = 3   //已结束
}
