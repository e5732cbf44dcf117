// Stand-in for the Aliyun Log Service Android SDK (com.aliyun.sls.android.sdk): the error of a log request.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }
}
