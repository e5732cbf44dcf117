/*
 * Callbacks telling whether a given request succeeded or failed.
 */
package com.obravex.network;

import okhttp3.Request;

public interface ResponseTracker {

    void onSuccess(Request request);

    void onFailed(Request request, Throwable throwable);
}
