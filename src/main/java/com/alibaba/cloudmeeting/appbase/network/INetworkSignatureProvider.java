package com.alibaba.cloudmeeting.appbase.network;

/**
 * 数据签名接口
 */

public interface INetworkSignatureProvider {

    /**
     * 获取数据签名
     * @param data
     * @return
     */
    String getSignature(String data);

    /**
     * 获取签名里的 key
     * @return
     */
    String getKey();
}
