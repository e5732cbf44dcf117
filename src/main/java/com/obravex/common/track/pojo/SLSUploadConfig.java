/*
 * Holds upload settings: policy, retry count, batch size, interval in seconds and endpoint.
 * Instances come only from the nested Builder, because the constructor is private. Builder.build
 * copies the builder's five fields into a new instance, so changing the builder afterwards leaves
 * configs already built untouched. Any field the builder never set keeps the Java default, 0 for
 * the ints and null for the endpoint.
 */
package com.obravex.common.track.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SLSUploadConfig {
    /**
     * Source-retention marker for int policy values; it has no members and is dropped at compile
     * time, so nothing checks the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SLSUploadPolicy {
    }

    /**
     * Package-private, so code in this package can write these directly; other code reads them
     * only through the getters.
     */
    int policy;
    int retryCount;
    int batchSize;
    int intervalSeconds;
    String endpoint;

    private SLSUploadConfig() {
    }

    public int getPolicy() {
        return policy;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public static class Builder {
        int policy;
        int retryCount;
        int batchSize;
        int intervalSeconds;
        String endpoint;

        public SLSUploadConfig build() {
            // Each call returns a new instance holding the builder's current values.
            SLSUploadConfig slsUploadConfig = new SLSUploadConfig();
            slsUploadConfig.policy = policy;
            slsUploadConfig.retryCount = retryCount;
            slsUploadConfig.batchSize = batchSize;
            slsUploadConfig.intervalSeconds = intervalSeconds;
            slsUploadConfig.endpoint = endpoint;

            return slsUploadConfig;
        }

        public Builder setPolicy(@SLSUploadPolicy int policy) {
            this.policy = policy;
            return this;
        }
    }
}
