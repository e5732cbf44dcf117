/*
 * Holds the values the core initializer checks and passes on: app key, app secret, channel, app
 * version, environment, retry count and timeout. They are filled only through the nested builder.
 * Its setters write straight into the config held by the base builder and return the builder for
 * chaining.
 */
package com.obravex.silo.core.init;

import com.obravex.footstone.libinit.BaseInitConfig;

public final class SiloCoreInitConfig extends BaseInitConfig {

    private String appKey;
    private String appSecret;
    private String channel;
    private String appVersion;
    /**
     * -1 marks an unset value, and the initializer rejects any negative number, so environment,
     * retry count and timeout must each be set to zero or more.
     */
    private int environment = -1;
    private int retryCount = -1;
    private int timeout = -1;

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getEnvironment() {
        return environment;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    // 构造者模式
    public static class Builder extends BaseInitConfig.Builder<SiloCoreInitConfig, Builder> {

        public Builder(Class<SiloCoreInitConfig> configClass) {
            super(configClass);
        }

        /**
         * The nested class may write the outer class's private fields directly. A null or empty
         * string stored here later fails the initializer's check.
         */
        public Builder setAppKey(String appKey) {
            this.config.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.config.appSecret = appSecret;
            return this;
        }

        public Builder setChannel(String channel) {
            this.config.channel = channel;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.config.appVersion = appVersion;
            return this;
        }

        public Builder setEnvironment(int environment) {
            this.config.environment = environment;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.config.retryCount = retryCount;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.config.timeout = timeout;
            return this;
        }

    }
}
