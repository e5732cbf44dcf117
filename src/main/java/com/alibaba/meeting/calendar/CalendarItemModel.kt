package com.alibaba.meeting.calendar

class CalendarItemModel(val calendarId: Long) {
    /**
     * startTime , endTime ,subject 主要用于列表展示
     */
    var detail: CalendarItem? = null
    /**
     * List fields default to empty strings, never null, so binding needs no null checks.
     */
    var startTime = ""
    var endTime = ""
    var endDateTime:String?=null
    var subject = ""
    var meetingCode = ""
    // 1: ongoing, 2: not started, 3: expired
    var calendarState = CalendarStatus.NOT_START
}
