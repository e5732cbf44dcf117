/*
 * Lets a caller rewrite outgoing requests and decide from each response whether to retry.
 */
package com.obravex.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface RequestInterceptor {

    Request processRequest(Request request) throws IOException;

    boolean needRetry(String rawResponseBody, int retryCount, Response response) throws IOException;
}
