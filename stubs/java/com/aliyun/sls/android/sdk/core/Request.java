// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): base of the SDK requests.
package com.aliyun.sls.android.sdk.core;

public class Request {
}
