/*
 * Receives the outcome of an asynchronous call: a result or a failure.
 */
package com.obravex.network.call;

public interface NetworkCallback<T> {
    /** 数据请求成功 */
    void onSuccess(T result);

    /** 数据请求失败 */
    void onError(Throwable error);
}
