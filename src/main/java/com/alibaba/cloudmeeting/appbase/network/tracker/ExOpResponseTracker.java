/*
 * Adapts an OpResponseTracker to ExResponseTracker by forwarding both callbacks to it. The
 * NetworkResponse argument of onFailed is dropped, because the wrapped tracker is called with only
 * the request and the error.
 */
package com.alibaba.cloudmeeting.appbase.network.tracker;

import com.obravex.network.NetworkResponse;
import com.obravex.network.OpResponseTracker;

import okhttp3.Request;

public class ExOpResponseTracker implements ExResponseTracker {
    private OpResponseTracker mTracker = new OpResponseTracker();

    @Override
    public void onSuccess(Request request) {
        mTracker.onSuccess(request);
    }

    @Override
    public void onFailed(Request request, NetworkResponse response, Throwable error) {
        mTracker.onFailed(request, error);
    }
}
