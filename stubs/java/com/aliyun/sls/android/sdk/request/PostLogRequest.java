// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): a log group to post to a project's log store.
package com.aliyun.sls.android.sdk.request;

import com.aliyun.sls.android.sdk.core.Request;
import com.aliyun.sls.android.sdk.model.LogGroup;

public class PostLogRequest extends Request {
    public final String project;
    public final String logStore;
    public final LogGroup logGroup;

    public PostLogRequest(String project, String logStore, LogGroup logGroup) {
        this.project = project;
        this.logStore = logStore;
        this.logGroup = logGroup;
    }
}
