/*
 * Retrofit endpoint that POSTs for the server time as an Observable.
 */
package com.alibaba.cloudmeeting.utils;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface IServerTimeApi {
  @POST("/tenantInfo/getServerTime")
  Observable<ServerTimeData> getServerTime();
}
