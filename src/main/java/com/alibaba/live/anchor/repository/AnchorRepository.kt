/*
 * Retrofit interface for the live room endpoints. Each method posts form-encoded fields and
 * returns an Observable of the parsed response; instances come from createLiveNetworkRepository.
 */
package com.alibaba.live.anchor.repository

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface AnchorRepository {
    @FormUrlEncoded
    @POST("/live/create")
    fun createInstantLive(@Header("__Network") network: String, @Field("type") type: String, @Field("liveName") liveName: String,
                        @Field("liveDesc") liveDesc: String?, @Field("bookTime") bookTime: Long,
                        @Field("openPasswordFlag") openPasswordFlag: Int, @Field("password") password: String?): Observable<LiveDetailData>

    @FormUrlEncoded
    @POST("/live/anchorJoin")
    fun enterLiveRoom(@Field("liveUUID") liveUUID: String): Observable<LiveDetailData>

    @FormUrlEncoded
    @POST("/live/liveDetail")
    fun liveDetail(@Field("liveUUID") liveUUID: String): Observable<LiveDetailData>

    @FormUrlEncoded
    @POST("/live/startLive")
    fun startLive(@Field("liveUUID") liveUUID: String, @Field("password") password: String): Observable<String>

    @FormUrlEncoded
    @POST("/live/endLive")
    fun endLive(@Field("liveUUID") liveUUID: String): Observable<String>

}
