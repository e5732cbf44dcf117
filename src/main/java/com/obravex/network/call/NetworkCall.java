/*
 * Declares a request handle that runs synchronously through execute or asynchronously through
 * enqueue, reporting to a NetworkCallback.
 */
package com.obravex.network.call;

import java.io.IOException;

import retrofit2.Response;

public interface NetworkCall<T> extends Cloneable {

    /** 同步请求 */
    Response<T> execute() throws IOException;

    /** 异步请求 */
    void enqueue(NetworkCallback<T> callback);

    /** 是否已经执行 */
    boolean isExecuted();

    /** 取消请求 */
    void cancel();

    /** 是否取消 */
    boolean isCanceled();

    NetworkCall<T> clone();
}
