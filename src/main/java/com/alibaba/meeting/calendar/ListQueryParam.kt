/*
 * Start and end timestamps of a calendar query; they also form the cache key.
 */
package com.alibaba.meeting.calendar

class ListQueryParam(val startTimeStamp: Long, val endTimeStamp: Long) {
}
