/*
 * Carries an error code, a message and an optional extra payload for a failed request, either
 * given directly or read from a Retrofit error response; the code is kept as a String.
 */
package com.obravex.network.exception;

import java.io.IOException;

import retrofit2.Response;

public class HttpException extends IOException {
    /**
     * transient keeps the full response out of the serialized exception.
     */
    private transient Response<?> mResponse;
    private String mErrCode;
    private String mErrMsg;
    private Object mExtraInfo;

    @SuppressWarnings("unused")
    public HttpException(String errCode,String errMsg) {
        this.mErrCode = errCode;
        this.mErrMsg = errMsg;
    }

    @SuppressWarnings("unused")
    public HttpException(String errCode,String errMsg, Object extraInfo) {
        this.mErrCode = errCode;
        this.mErrMsg = errMsg;
        this.mExtraInfo = extraInfo;
    }

    /**
     * The code comes from the HTTP status and the message from the error body; if the body is null
     * or cannot be read, the later fields stay null, and because mResponse is assigned last it is
     * set only when both reads succeed.
     */
    public HttpException(Response<?> response) {
        try {
            mErrCode = String.valueOf(response.code());
            mErrMsg = response.errorBody().string();
            mResponse = response;
        } catch (Exception e) {
            /* 读取 error body 失败时忽略，不抛出异常 */
        }
    }

    /** 返回业务自定义附加信息 */
    @SuppressWarnings("unused")
    public Object extraInfo(){
        return mExtraInfo;
    }

    /** 返回 error code */
    public String code() {
        return mErrCode;
    }

    public String message() {
        return mErrMsg;
    }

    /** 完整的 http 响应，可能为 null */
    @SuppressWarnings("unused")
    public Response<?> response() {
        return mResponse;
    }
}
