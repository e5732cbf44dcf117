/*
 * Holds the settings the H5 container starts with. Only the Builder can create an instance,
 * because the constructor is private. The Builder writes straight into one instance, and build
 * hands back that same object rather than a copy. Fields a caller never sets keep the Java default
 * of null or false. The offline-package channel and environment are the exceptions: they start at
 * their only enum constants.
 */
package com.alibaba.aliwork.h5container;

import android.app.Application;

import com.alipay.mobile.nebula.provider.H5ResProvider;

import java.util.HashSet;

/**
 * Description:h5容器初始化配置, 由{@link Builder}构建后交给H5ManagerAbstract.init
 */
public class H5ManageConfig {

    /**
     * 离线包渠道
     */
    public enum ServerChannel {
        /**
         * This is the only channel constant and also the field's default, so an unset channel
         * resolves to it.
         */
        offical
    }

    /**
     * 离线包服务环境
     */
    public enum ServerEnv {
        /**
         * This is the only environment constant and also the field's default, so an unset
         * environment resolves to it.
         */
        production
    }

    private Application application;
    private String deviceId;
    private String userAgent;
    private PluginRegister pluginRegister;
    private AppConfigHandler configHandler;
    private boolean debug;
    private boolean useUc;
    private String clientAppName;
    private String clientVersion;
    private String defaultAppId;
    /**
     * Starts at the sole channel constant. The builder can overwrite it with any value, null
     * included.
     */
    private ServerChannel offlinePkgServerChannel = ServerChannel.offical;
    private ServerEnv offlinePkgServerEnv = ServerEnv.production;
    private String alipayProductId;
    private HashSet<String> commonPreSetAppIds;
    private String[] cookieWhiteList;
    private H5ResProvider h5ResProvider;

    /**
     * Private so that instances come only from Builder, which as a nested class writes the private
     * fields directly.
     */
    private H5ManageConfig() {
    }

    public Application getApplication() {
        return application;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public PluginRegister getPluginRegister() {
        return pluginRegister;
    }

    public AppConfigHandler getConfigHandler() {
        return configHandler;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isUseUc() {
        return useUc;
    }

    public String getClientAppName() {
        return clientAppName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDefaultAppId() {
        return defaultAppId;
    }

    public ServerChannel getOfflinePkgServerChannel() {
        return offlinePkgServerChannel;
    }

    public ServerEnv getOfflinePkgServerEnv() {
        return offlinePkgServerEnv;
    }

    /**
     * 日志产品id, 未设置时为null
     */
    public String getAlipayProductId() {
        return alipayProductId;
    }

    /**
     * 公共资源预置应用id, 未设置时为null
     */
    public HashSet<String> getCommonPreSetAppIds() {
        return commonPreSetAppIds;
    }

    /**
     * 打开页面时保留的cookie名, 未设置时为null
     */
    public String[] getCookieWhiteList() {
        return cookieWhiteList;
    }

    /**
     * 本地资源provider, 可选, 未设置时为null
     */
    public H5ResProvider getH5ResProvider() {
        return h5ResProvider;
    }

    /**
     * Each setter replaces the earlier value, so the last call wins.
     */
    public static class Builder {
        /**
         * One instance per builder, created when the builder is. build returns this same object,
         * so a setter called on the builder after build changes the config that was already handed
         * out.
         */
        private final H5ManageConfig config = new H5ManageConfig();

        public Builder application(Application application) {
            config.application = application;
            return this;
        }

        public Builder deviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder userAgent(String userAgent) {
            config.userAgent = userAgent;
            return this;
        }

        public Builder pluginRegister(PluginRegister pluginRegister) {
            config.pluginRegister = pluginRegister;
            return this;
        }

        public Builder configHandler(AppConfigHandler configHandler) {
            config.configHandler = configHandler;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder useUc(boolean useUc) {
            config.useUc = useUc;
            return this;
        }

        public Builder clientAppName(String clientAppName) {
            config.clientAppName = clientAppName;
            return this;
        }

        public Builder clientVersion(String clientVersion) {
            config.clientVersion = clientVersion;
            return this;
        }

        public Builder defaultAppId(String defaultAppId) {
            config.defaultAppId = defaultAppId;
            return this;
        }

        public Builder offlinePkgServerChannel(ServerChannel channel) {
            config.offlinePkgServerChannel = channel;
            return this;
        }

        public Builder offlinePkgServerEnv(ServerEnv env) {
            config.offlinePkgServerEnv = env;
            return this;
        }

        /**
         * Checks nothing: any field left unset stays null or false, apart from the channel and
         * environment defaults.
         */
        public H5ManageConfig build() {
            return config;
        }
    }
}
