/*
 * Declares a Retrofit service with two form-encoded POST calls, each sending a "__Network" header
 * and the room's liveUUID. One returns the gift list inside GiftResultWrapper, and the other sends
 * a gift and emits the raw string response.
 */
package com.alibaba.cloudmeeting.live.gift

import com.alibaba.cloudmeeting.live.common.data.GiftData
import io.reactivex.Observable
import java.io.Serializable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface GiftRepository {

    @FormUrlEncoded
    @POST("/live/getGiftList")
    fun fetchGift(@Header("__Network") network : String, @Field("liveUUID") liveUUID : String): Observable<GiftResultWrapper>

    @FormUrlEncoded
    @POST("/live/sendGift")
    fun sendGift(@Header("__Network") network : String, @Field("liveUUID") liveUUID : String, @Field("giftId") giftId: String): Observable<String>

    class GiftResultWrapper : Serializable {
        var result: List<GiftData>? = null
    }

}
