// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): outcome of an async request.
package com.aliyun.sls.android.sdk.core.callback;

import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.core.Request;
import com.aliyun.sls.android.sdk.core.Result;

public interface CompletedCallback {
    void onSuccess(Request request, Result result);

    void onFailure(Request request, LogException exception);
}
