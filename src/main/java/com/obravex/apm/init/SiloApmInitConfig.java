package com.obravex.apm.init;

import com.obravex.footstone.libinit.BaseInitConfig;

/**
 * APM settings beside the common config. Build, process name and ttid stay null unless a subclass
 * sets them; the initializer then falls back to the channel for ttid.
 */
public class SiloApmInitConfig extends BaseInitConfig {
    protected String namespace;
    protected String appBuild;
    protected String processName;
    protected String ttid;

    public String getNamespace() {
        return namespace;
    }

    public String getAppBuild() {
        return appBuild;
    }

    public String getProcessName() {
        return processName;
    }

    public String getTtid() {
        return ttid;
    }

    public static class Builder extends BaseInitConfig.Builder<SiloApmInitConfig, Builder> {

        public Builder(Class<SiloApmInitConfig> type) {
            super(type);
        }

        public Builder setNamespace(String namespace) {
            config.namespace = namespace;
            return this;
        }
    }
}
