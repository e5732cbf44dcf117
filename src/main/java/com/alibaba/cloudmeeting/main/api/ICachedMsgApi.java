package com.alibaba.cloudmeeting.main.api;

import com.alibaba.cloudmeeting.main.data.CachedMsgData;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 缓存消息接口相关
 */
public interface ICachedMsgApi {

    /**
     * 获取离线消息信息列表
     * @param param 占位参数
     * @return 离线消息信息数据列表
     */
    @FormUrlEncoded
    @POST("/mobile/message/getCacheMessage")
    Observable<CachedMsgData> getCacheMessage(@Field("placeholder") String param);
}
