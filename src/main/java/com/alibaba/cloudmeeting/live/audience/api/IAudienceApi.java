/*
 * Retrofit description of the audience endpoints: each call posts form-encoded fields keyed by the
 * room's liveUUID and returns an RxJava Observable of the decoded response body.
 */
package com.alibaba.cloudmeeting.live.audience.api;

import com.alibaba.cloudmeeting.live.common.data.AudienceJoinData;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IAudienceApi {

    /**
     * 观众进入直播间，获取playUrl
     */
    @FormUrlEncoded
    @POST("/live/audienceJoin")
    Observable<AudienceJoinData> audienceJoin(@Field("liveUUID") String liveUUID, @Field("password") String password);

    /**
     * 观众退出加入直播
     */
    @FormUrlEncoded
    @POST("/live/audienceLeave")
    Observable<String> audienceLeave(@Field("liveUUID") String liveUUID);

    /**
     * 观众获取直播详情信息
     */
    @FormUrlEncoded
    @POST("/live/liveDetail")
    Observable<LiveDetailData> getLiveDetailInfo(@Field("liveUUID") String liveUUID);

}
