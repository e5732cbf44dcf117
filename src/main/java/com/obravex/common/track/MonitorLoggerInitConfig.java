/*
 * Carries the monitor logger settings that MonitorLoggerInitializer reads: agent and build for the
 * data model, a remote type that picks the client, and SLS settings for one default store plus an
 * optional list of named stores. Values are set only through the nested Builder, which writes into
 * the config instance provided by the BaseInitConfig builder.
 */
package com.obravex.common.track;

import com.obravex.common.track.pojo.SLSWholeConfig;
import com.obravex.footstone.libinit.BaseInitConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class MonitorLoggerInitConfig extends BaseInitConfig {

    private String agent;
    private String build;
    /**
     * Defaults to "logcat"; the initializer acts only on "sls" or "logcat", and any other value
     * leaves the logger uninstalled.
     */
    private String remoteType = "logcat";
    private List<SLSWholeConfig> slsConfigList;
    /**
     * Used only for the default client in "sls" mode; an absent or incomplete remote config makes
     * the initializer fall back to a plainly initialized client.
     */
    private SLSWholeConfig slsConfig;


    public String getAgent() {
        return agent;
    }

    public String getBuild() {
        return build;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public List<SLSWholeConfig> getSlsConfigList() {
        return slsConfigList;
    }

    public SLSWholeConfig getSlsConfig() {
        return slsConfig;
    }

    /**
     * Each setter writes straight into the config under construction and returns this, so calls
     * can be chained in any order.
     */
    public static class Builder extends BaseInitConfig.Builder<MonitorLoggerInitConfig, Builder> {
        public Builder(Class<MonitorLoggerInitConfig> clazz) {
            super(clazz);
        }


        public Builder setAgent(String agent) {
            config.agent = agent;
            return this;
        }


        public Builder setBuild(String build) {
            config.build = build;
            return this;
        }

        public Builder setRemoteType(String remoteType) {
            config.remoteType = remoteType;
            return this;
        }

        public Builder setSlsConfig(SLSWholeConfig slsWholeConfig) {
            config.slsConfig = slsWholeConfig;
            return this;
        }

        /**
         * Each entry with a complete remote config becomes a named adapter keyed by its app key.
         */
        public Builder setSlsConfigList(List<SLSWholeConfig> slsConfigList) {
            config.slsConfigList = slsConfigList;
            return this;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitorRemoteType {
    }

}
