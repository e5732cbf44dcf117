/*
 * Serializable holder pairing an optional calendar item list with a cache time.
 */
package com.alibaba.meeting.calendar

import java.io.Serializable

internal class CacheData(var dataList: List<CalendarItem>?, var cacheTime: Long) : Serializable {

}
