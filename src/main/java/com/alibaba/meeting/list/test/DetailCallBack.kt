/*
 * Callback contract that receives a success flag and a meeting detail, which may be null.
 */
package com.alibaba.meeting.list.test

import com.alibaba.meeting.schedule.MeetingEntryDetail

interface DetailCallBack {
    fun onCompleted(success: Boolean, detail: MeetingEntryDetail?)
}
