// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): the client that posts log groups. There is no log service here: every posted request is kept in
// the static list POSTED (in posting order) and the callback then gets onSuccess on a worker thread.
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LOGClient {
    public static final List<PostLogRequest> POSTED = new CopyOnWriteArrayList<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sls-post");
        t.setDaemon(true);
        return t;
    });

    final String endpoint;
    final PlainTextAKSKCredentialProvider credentials;
    final ClientConfiguration configuration;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentials,
                     ClientConfiguration configuration) {
        this.endpoint = endpoint;
        this.credentials = credentials;
        this.configuration = configuration;
    }

    public void asyncPostLog(final PostLogRequest request, final CompletedCallback callback) throws LogException {
        if (request == null || request.logGroup == null) {
            throw new LogException("empty post log request");
        }
        POSTED.add(request);
        if (SLSLog.enabled) {
            android.util.Log.d("SLSLog", "post " + request.project + "/" + request.logStore + " to " + endpoint);
        }
        WORKER.execute(() -> {
            if (callback != null) {
                callback.onSuccess(request, new PostLogResult());
            }
        });
    }
}
