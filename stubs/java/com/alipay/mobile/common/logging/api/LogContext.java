// Stand-in for the mPaaS logging SDK (com.alipay.mobile.common.logging.api): the identity written with
// every log record, and the flush and upload requests. There is no log server here: a flush or upload
// is counted, nothing is sent.
package com.alipay.mobile.common.logging.api;

import java.util.concurrent.atomic.AtomicInteger;

public class LogContext {
    public volatile String productId;
    public volatile String releaseType;
    public volatile String deviceId;
    public volatile String userId;
    public final AtomicInteger flushCount = new AtomicInteger();
    public final AtomicInteger uploadCount = new AtomicInteger();

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void flush(boolean sync) {
        flushCount.incrementAndGet();
    }

    public void uploadAfterSync(String logCategory) {
        uploadCount.incrementAndGet();
    }
}
