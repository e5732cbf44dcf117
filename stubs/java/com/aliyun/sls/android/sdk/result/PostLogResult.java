// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): result of a successful post.
package com.aliyun.sls.android.sdk.result;

import com.aliyun.sls.android.sdk.core.Result;

public class PostLogResult extends Result {
}
