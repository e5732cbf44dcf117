/*
 * Retrofit API for listing, creating, updating, reading and deleting lives. Every call is a
 * form-encoded POST that sends the caller's network value in the __Network header and the account
 * as a form field. Each call returns an Observable that performs the request when subscribed and
 * emits the parsed response. Retrofit leaves nullable String fields out of the form body when they
 * are null, while bookTime and openPasswordFlag, being primitives, are always sent.
 */
package com.obravex.scheduled

import com.obravex.scheduled.home.entity.LiveInfo
import com.obravex.scheduled.home.entity.LiveInfoListWrapper

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * desc：直播相关的后端接口
 */
interface ScheduledRepository {

    /**
     * 直播列表
     * @param network
     * @param account
     */
    @POST("/live/myLive")
    @FormUrlEncoded
    fun getHomeLiveList(@Header("__Network") network: String, @Field("account") account: String): Observable<LiveInfoListWrapper>

    /**
     * 删除直播
     * @param liveUUID
     *
     */
    @POST("/live/deleteLive")
    @FormUrlEncoded
    fun deleteLive(@Header("__Network") network: String, @Field("liveUUID") liveUUID: String,
                   @Field("account") account: String): Observable<DeleteLiveWrapper>


    /**
     * 新建直播
     *
     */
    @POST("/live/create")
    @FormUrlEncoded
    fun createLive(@Header("__Network") network: String, @Field("account") account: String,
                   @Field("type") type: String,
                   @Field("liveName") liveName: String,
                   @Field("liveDesc") liveDesc: String?,
                   @Field("bookTime") bookTime: Long,
                   @Field("liveBizType") liveBizType: String?,
                   @Field("coverImg") coverImg: String?,
                   @Field("openPasswordFlag") openPasswordFlag: Int,
                   @Field("password") password: String?): Observable<LiveInfo>

    /**
     * 更新直播
     */
    @POST("/live/updateLive")
    @FormUrlEncoded
    fun updateLive(@Header("__Network") network: String, @Field("account") account: String,
                   @Field("liveUUID") liveUUID: String,
                   @Field("liveName") liveName: String,
                   @Field("liveDesc") liveDesc: String?,
                   @Field("password") password: String?,
                   @Field("bookTime") bookTime: Long,
                   @Field("openPasswordFlag") openPasswordFlag: Int,
                   @Field("coverImg") coverImg: String?): Observable<LiveInfo>

    /**
     * Fetches a single live by its UUID for the given account and parses it into the same LiveInfo
     * type that createLive and updateLive return.
     */
    @POST("/live/liveDetail")
    @FormUrlEncoded
    fun liveDetail(@Header("__Network") network: String,
                   @Field("liveUUID") liveUUID: String,
                   @Field("account") account: String): Observable<LiveInfo>

}
