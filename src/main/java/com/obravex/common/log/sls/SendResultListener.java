package com.obravex.common.log.sls;

/**
 * SLS的网络请求回调接口
 */

public interface SendResultListener {
    /**
     * SLS日志发送成功后的回调方法，{@link CompletedCallback}
     */
    void onSuccess();

    /**
     * SLS日志发送失败后的回调方法，{@link CompletedCallback}
     */
    void onFailed();
}
