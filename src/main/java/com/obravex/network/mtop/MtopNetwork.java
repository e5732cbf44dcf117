/*
 * Holds only a nested callback interface that tells callers an OkHttp request failed or came back
 * with no content.
 */
package com.obravex.network.mtop;

import okhttp3.Request;

public class MtopNetwork {
    // 请求出错处理器
    public interface RequestErrorHandler {
        // 请求发生了错误
        void onRequestFailed(Request request, String errorCode, String errorMsg);

        // 请求结果表明没有返回内容
        void onNoContent(Request request);
    }
}
