/*
 * Holds one time zone row: sort position, id, display name, title flag.
 */
package com.alibaba.meeting.schedule

class TimeZoneDetail(
    val totalSortIndex: Int,
    val id: String,
    val displayName: String,
    val isTitle: Boolean )
