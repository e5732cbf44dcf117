package com.alibaba.cloudmeeting.appbase.network.tracker;

import com.obravex.network.NetworkResponse;

import okhttp3.Request;

/**
 * A Result Tracker
 * 执行结果跟踪器，用于网络监控
 * 可以基于需求去处理网络的监测
 *
 */
public interface ExResponseTracker {

    /**
     * 成功
     * Report a success event. Call it while response successfully consumed.
     *
     * @param request     the request which called from  {@link Call#request()}
     * @see Call#request()
     */
    void onSuccess(Request request);

    /**
     * 失败
     * Report a failure event. Call it while exception occurred
     *
     * @param request   the request which called from {@link Call#request()}
     * @param throwable the exception occurred
     * @see Call#request()
     */
    void onFailed(Request request, NetworkResponse response, Throwable throwable);
}
