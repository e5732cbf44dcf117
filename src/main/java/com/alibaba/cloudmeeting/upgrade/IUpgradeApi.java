/*
 * Retrofit declaration that posts the current version as form field appVersion and returns the
 * server's upgrade data.
 */
package com.alibaba.cloudmeeting.upgrade;

import com.alibaba.cloudmeeting.upgrade.bean.UpgradeData;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IUpgradeApi {

    @POST("/appModule/checkUpgradeRelease")
    @FormUrlEncoded
    Observable<UpgradeData> checkUpgrade(@Field("appVersion") String versionId);
}
