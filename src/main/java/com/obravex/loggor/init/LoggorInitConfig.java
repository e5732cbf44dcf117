/*
 * Settings for LoggorInitializer. Builder setters write straight into the config instance held by
 * the base builder and return the builder for chaining. LoggorInitializer rejects the config
 * unless the RAS publish key, the ACCS service id and the three TLog values are non-empty.
 */
package com.obravex.loggor.init;

import com.obravex.common.log.LogLevel;
import com.obravex.footstone.libinit.BaseInitConfig;

public final class LoggorInitConfig extends BaseInitConfig {

    private String rasAccessKey;
    private String rasPublishKey;
    private String userNick;
    private String buildVersion;
    private String tLogAccessId;
    private String tLogAccessSecret;
    private String tLogAppKey;

    /**
     * Passed to the TLog printer setup; LogLevel.NONE by default.
     */
    @LogLevel
    private int logLevel = LogLevel.NONE;

    /**
     * When false and ACCS is not already running, initialization throws IllegalStateException.
     */
    private boolean accsInitialized;

    /**
     * Passed to the tracker setup and not validated, so it may be null.
     */
    private String tlogBucket;

    /**
     * Passed with the log level to the printer setup.
     */
    private String tlogToken;

    /**
     * Defaults to a non-empty id, so it passes validation unless replaced, and becomes the TLog
     * service's ACCS service id.
     */
    private String accsServiceId = "ha-remote-debug";

    /**
     * Reported as "isSimulator" in crash data.
     */
    private boolean simulator;

    public String getAccsServiceId() {
        return accsServiceId;
    }

    public String getRasPublishKey() {
        return rasPublishKey;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public boolean isSimulator() {
        return simulator;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getTLogAccessId() {
        return tLogAccessId;
    }

    public String getTLogAccessSecret() {
        return tLogAccessSecret;
    }

    public String getTLogAppKey() {
        return tLogAppKey;
    }

    public boolean isAccsInitializedFlag() {
        return accsInitialized;
    }

    public String getTlogBucket() {
        return tlogBucket;
    }

    public String getTlogToken() {
        return tlogToken;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /**
     * The config object is inherited from the base builder, and each setter mutates it in place.
     */
    public static class Builder extends BaseInitConfig.Builder<LoggorInitConfig,
            Builder> {
        public Builder(Class<LoggorInitConfig> configClass) {
            super(configClass);
        }

        public Builder setRasAccessKey(String accessKey) {
            config.rasAccessKey = accessKey;
            return this;
        }

        public Builder setRasPublishKey(String publishKey) {
            config.rasPublishKey = publishKey;
            return this;
        }

        public Builder setUserNick(String nick) {
            config.userNick = nick;
            return this;
        }

        public Builder setBuildVersion(String version) {
            config.buildVersion = version;
            return this;
        }

        public Builder setTLogAccessId(String accessId) {
            config.tLogAccessId = accessId;
            return this;
        }

        public Builder setTLogAccessSecret(String accessSecret) {
            config.tLogAccessSecret = accessSecret;
            return this;
        }

        public Builder setTLogAppKey(String appKey) {
            config.tLogAppKey = appKey;
            return this;
        }

        public Builder setLogLevel(@LogLevel int logLevel) {
            config.logLevel = logLevel;
            return this;
        }
    }
}
