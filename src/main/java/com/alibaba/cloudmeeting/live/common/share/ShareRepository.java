/*
 * Retrofit service that posts the live UUID and share type as form fields to /live/shareLive.
 */
package com.alibaba.cloudmeeting.live.common.share;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ShareRepository {

    @POST("/live/shareLive")
    @FormUrlEncoded
    Observable<String> reportShareResult(@Field("liveUUID") String liveUUID, @Field("shareType") String type);
}
