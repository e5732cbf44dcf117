/*
 * Adapts a parsed gateway reply to the network library's response interface. getResponseType has
 * the library parse bodies as AuthGateResponse, and convert wraps the parsed object in a view that
 * reports success, error and content.
 */
package com.alibaba.cloudmeeting.appbase.network;

import com.alibaba.cloudmeeting.appbase.network.tracker.OriginNetworkResponse;
import com.alibaba.fastjson.JSON;
import com.obravex.network.NetworkResponse;
import com.obravex.network.ResponseConverter;
import com.obravex.network.exception.HttpException;

import java.lang.reflect.Type;

/**
 * 网关返回转换类
 */
public class AuthResponseConverter implements ResponseConverter<AuthGateResponse> {
    @Override
    public NetworkResponse convert(final AuthGateResponse authGateResponse) {
        return new OriginNetworkResponse() {
            @Override
            public String getOriginResponseBody() {
                // Re-serialises the parsed object, so this text is fastjson output, not the bytes
                // originally received.
                return JSON.toJSONString(authGateResponse);
            }

            @Override
            public boolean isSuccessful() {
                // A null reply counts as a failure.
                return authGateResponse != null && authGateResponse.isSuccess();
            }

            @Override
            public HttpException getHttpException() {
                // The int error code becomes its decimal string, e.g. -1003 gives "-1003", which
                // matches the codes checked in needRetry.
                return new HttpException(String.valueOf(authGateResponse.errorCode),
                        authGateResponse.errorMsg, authGateResponse.getContent());
            }

            @Override
            public Object getContent(Type type) {
                return authGateResponse.getContentWithType(type);
            }
        };
    }

    @Override
    public Class<? extends AuthGateResponse> getResponseType() {
        return AuthGateResponse.class;
    }
}
