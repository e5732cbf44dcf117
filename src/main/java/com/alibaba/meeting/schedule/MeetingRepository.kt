/*
 * Declares Retrofit endpoints for scheduling, modifying, cancelling and looking up meetings, and
 * for joining by code. Every call is a form-encoded POST that takes a __Network header value from
 * the caller and returns an RxJava Observable, so a request is sent only when it is subscribed to,
 * and its result or error arrives through that stream.
 */
package com.alibaba.meeting.schedule

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface MeetingRepository {

    /**
     * Creates a scheduled meeting, sending an end date and keepTime along with the start.
     */
    @POST("/schedule/addMeetingSchedule")
    @FormUrlEncoded
    fun scheduleMeeting(
        @Header("__Network") network: String,
        @Field("meetingType") meetingType: Int,
        @Field("subject") subject: String,
        @Field("beginDate") beginDate: Long,
        @Field("endDate") endDate: Long,
        @Field("keepTime") keepTime: Long,
        @Field("timeZone") timeZone: String,
        @Field("openPasswordFlag") openPasswordFlag: Boolean,
        @Field("password") password: String
    ): Observable<MeetingScheduleDetailWrapper>

    /**
     * Uses the same endpoint as scheduleMeeting but sends no endDate or keepTime.
     */
    @POST("/schedule/addMeetingSchedule")
    @FormUrlEncoded
    fun scheduleInstantMeeting(
        @Header("__Network") network: String,
        @Field("meetingType") meetingType: Int,
        @Field("subject") subject: String,
        @Field("beginDate") beginDate: Long,
        @Field("timeZone") timeZone: String,
        @Field("openPasswordFlag") openPasswordFlag: Boolean,
        @Field("password") password: String
    ): Observable<MeetingScheduleDetailWrapper>


    /**
     * Edits the schedule identified by id, sending the same fields as scheduleMeeting.
     */
    @POST("/schedule/modifyMeetingSchedule")
    @FormUrlEncoded
    fun modifyMeeting(
        @Header("__Network") network: String,
        @Field("id") id: Long,
        @Field("subject") subject: String,
        @Field("beginDate") beginDate: Long,
        @Field("endDate") endDate: Long,
        @Field("keepTime") keepTime: Long,
        @Field("timeZone") timeZone: String,
        @Field("openPasswordFlag") openPasswordFlag: Boolean,
        @Field("password") password: String
    ): Observable<MeetingScheduleDetailWrapper>


    /**
     * Typed as Observable<String> rather than a schedule wrapper.
     */
    @POST("/schedule/deleteMeetingSchedule")
    @FormUrlEncoded
    fun cancelMeeting(
        @Header("__Network") network: String,
        @Field("id") calendarId: Long
    ): Observable<String>


    @POST("/schedule/getScheduleInfoByMeetingUuid")
    @FormUrlEncoded
    fun getScheduleByUuid(
        @Header("__Network") network: String,
        @Field("meetingUuid") meetingUuid: String
    ): Observable<MeetingScheduleDetailWrapper>


    /**
     * Sends the code, the name under the field nikeName, and the password; unlike the schedule
     * calls, the response is a MeetingDetailWrapper.
     */
    @POST("/meeting/join")
    @FormUrlEncoded
    fun joinMeeting(
        @Header("__Network") network: String,
        @Field("meetingCode") meetingCode: String,
        @Field("nikeName") nikeName: String,
        @Field("password") password: String
    ): Observable<MeetingDetailWrapper>

}
