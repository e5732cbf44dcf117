// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): base of the SDK results.
package com.aliyun.sls.android.sdk.core;

public class Result {
}
