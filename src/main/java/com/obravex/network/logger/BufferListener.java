package com.obravex.network.logger;

import java.io.IOException;

import okhttp3.Request;

/**
 * Supplies mock response bodies to LoggingInterceptor in mock mode; an IOException thrown here
 * propagates out of intercept.
 */
public interface BufferListener {
    /**
     * return json string used as the mock response body.
     *
     * @param request the request used by the interceptor
     * */
    String getJsonResponse(Request request) throws IOException;
}
