package com.alibaba.cloudmeeting.appbase.network.tracker;

import com.obravex.network.NetworkResponse;

/**
 * 原始的网络返回数据，能记住原始 response body 的返回体，才能使用此接口
 */
public interface OriginNetworkResponse extends NetworkResponse {

    /**
     * 获取原始 response body 返回
     */
    String getOriginResponseBody();
}
