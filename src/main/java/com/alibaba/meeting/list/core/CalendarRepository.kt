/*
 * Retrofit endpoints for the meeting schedule, each sending form-encoded fields with a "__Network"
 * header and returning an RxJava Observable of the decoded wrapper.
 */
package com.alibaba.meeting.list.core

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

internal interface CalendarRepository {

    /**
     * 获取日程列表
     *
     * @param beginDate 开始时间
     * @param index 开始页
     * @param size 分页大小
     * @return Observable
     */
    @FormUrlEncoded
    @POST("/schedule/pageMeetingSchedule")
    fun getCalendarList(@Header("__Network") network: String,
                        @Field("beginDate") beginDate: Long,
                        @Field("endDate") endDate: Long,
                        @Field("index") index: Int,
                        @Field("size") size: Int): Observable<CalendarListWrapper>


    /**
     * 标签请求 区间封装
     */
    @FormUrlEncoded
    @POST("/schedule/listMeetingScheduleSimple")
    fun getCalendarTags(@Header("__Network") network: String,
                        @Field("beginDate") beginDate: Long,
                        @Field("endDate") endDate: Long): Observable<CalendarTagWrapper>
}
