/*
 * Sets up MonitorLogger from a MonitorLoggerInitConfig: it checks required fields, picks a client
 * by remote type, builds a MonitorDataModel and installs the default adapter. In "sls" mode it
 * configures the default SLS client from the single config when that config is complete, applies
 * upload limits, then registers one named adapter for each complete entry in the config list. In
 * "logcat" mode records are printed to the Android log. Because MonitorLogger.init refuses a
 * second install, this initializer can succeed only once per process.
 */
package com.obravex.common.track;

import android.text.TextUtils;
import android.util.Log;

import com.obravex.common.log.sls.SendResultListener;
import com.obravex.common.log.sls.SlsClient;
import com.obravex.common.track.pojo.SLSRemoteConfig;
import com.obravex.common.track.pojo.SLSUploadConfig;
import com.obravex.common.track.pojo.SLSWholeConfig;
import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.aliyun.sls.android.sdk.ClientConfiguration;

import java.util.List;
import java.util.Map;

public final class MonitorLoggerInitializer extends BaseInitializer {
    /**
     * The cast assumes the framework passes a MonitorLoggerInitConfig; any other config type
     * throws ClassCastException.
     */
    @Override
    public boolean init(BaseInitConfig config) {
        return initLogger((MonitorLoggerInitConfig) config);
    }

    public boolean initLogger(MonitorLoggerInitConfig config) {
        // A launch environment of -1 counts as missing, just like an absent agent or build.
        if (config == null ||
                config.getCommonInitConfig() == null ||
                TextUtils.isEmpty(config.getAgent()) ||
                TextUtils.isEmpty(config.getBuild()) ||
                config.getCommonInitConfig().getLaunchEnv() == -1) {
            throw new IllegalArgumentException("Missing the necessary initialization parameters!");
        }
        MonitorLogger.MonitorClient client;
        // Only "sls" and "logcat" install anything; any other remote type skips both branches and
        // still returns true.
        switch (config.getRemoteType()) {
            case "sls":
                SlsClient slsClient;
                // Falls back to SlsClient.init with just the context when the single config or any
                // of its five remote fields is absent.
                if (config.getSlsConfig() == null || config.getSlsConfig().getRemoteConfig() == null || !isRemoteConfigValid(config.getSlsConfig().getRemoteConfig())) {
                    slsClient = new SlsClient().init(config.getCommonInitConfig().getContext());
                } else {
                    SLSRemoteConfig remoteConfig = config.getSlsConfig().getRemoteConfig();
                    slsClient = new SlsClient().configure(config.getCommonInitConfig().getContext(), remoteConfig.getEndpoint(), remoteConfig.getProject(), remoteConfig.getLogStore(),
                            remoteConfig.getAccessKeyId(), remoteConfig.getAccessKeySecret());
                }
                // Upload limits are applied whichever way the default client was created.
                if (config.getSlsConfig() != null && config.getSlsConfig().getUploadConfig() != null) {
                    applyUploadConfig(slsClient, config.getSlsConfig().getUploadConfig());
                }

                client = slsClient;
                // Installs the default adapter before the named ones, so a failure here stops
                // setup before the list is processed.
                MonitorLogger.init(config.getCommonInitConfig().getContext(), client, buildDataModel(config));
                List<SLSWholeConfig> slsWholeConfigs = config.getSlsConfigList();
                // Existing named adapters are cleared only when a non-empty list is supplied, so
                // an empty list keeps any earlier named adapters.
                if (slsWholeConfigs != null && !slsWholeConfigs.isEmpty()) {
                    // 清理可能已经存在的配置
                    MonitorLogger.clearAdapters();
                    for (SLSWholeConfig slsWholeConfig : slsWholeConfigs) {
                        SLSRemoteConfig remoteConfig = slsWholeConfig.getRemoteConfig();
                        // Entries with an incomplete remote config are skipped silently rather
                        // than rejecting the whole setup.
                        if (isRemoteConfigValid(remoteConfig)) {
                            slsClient = new SlsClient().configure(config.getCommonInitConfig().getContext(), remoteConfig.getEndpoint(), remoteConfig.getProject(), remoteConfig.getLogStore(),
                                    remoteConfig.getAccessKeyId(), remoteConfig.getAccessKeySecret());
                            applyUploadConfig(slsClient, slsWholeConfig.getUploadConfig());
                            // Each named adapter gets its own data model instance, built from the
                            // same config values.
                            MonitorLogger.initNamed(config.getCommonInitConfig().getContext(), slsWholeConfig.getAppKey(), slsClient, buildDataModel(config));
                        }
                    }
                }

                // In debug builds this switches on the log echo for the default adapter and for
                // every named one just registered.
                if (config.getCommonInitConfig().isDebug()) {
                    MonitorLogger.openLog2();
                }
                break;
            case "logcat":
                client = new MonitorLogcatClient();
                MonitorLogger.init(config.getCommonInitConfig().getContext(), client, buildDataModel(config));
                break;
        }
        return true;
    }

    /**
     * Maps the launch environment to a name: 0 gives "online", 1 gives "pre" and 2 gives "dev".
     */
    private MonitorDataModel buildDataModel(MonitorLoggerInitConfig config) {
        String env = "online";
        switch (config.getCommonInitConfig().getLaunchEnv()) {
            case -1:
                throw new IllegalArgumentException("Missing the necessary initialization parameters!");
            case 0:
                env = "online";
                break;
            case 1:
                env = "pre";
                break;
            case 2:
                env = "dev";
                break;
            // Any other value keeps "online", so a launch environment of 5 gives "online".
            default:
                break;
        }
        return new MonitorDataModel(config.getBuild(), config.getAgent(), config.getCommonInitConfig().getVersion(), env);
    }

    /**
     * Valid only when the config exists and all five fields (log store, project, endpoint, access
     * key id and its secret) are non-empty.
     */
    private boolean isRemoteConfigValid(SLSRemoteConfig remoteConfig) {
        return !(remoteConfig == null || TextUtils.isEmpty(remoteConfig.getLogStore()) ||
                TextUtils.isEmpty(remoteConfig.getProject()) || TextUtils.isEmpty(remoteConfig.getEndpoint()) ||
                TextUtils.isEmpty(remoteConfig.getAccessKeyId()) || TextUtils.isEmpty(remoteConfig.getAccessKeySecret()));
    }

    /**
     * Values of zero or below leave the client's own setting in place; only positive numbers are
     * applied.
     */
    private void applyUploadConfig(SlsClient slsClient, SLSUploadConfig config) {
        if (config == null || slsClient == null) return;

        if (config.getPolicy() > 0)
            slsClient.setConnectionTimeout(config.getPolicy());

        if (config.getRetryCount() > 0)
            slsClient.setMaxErrorRetry(config.getRetryCount());

        if (config.getBatchSize() > 0)
            slsClient.setMaxConcurrentRequests(config.getBatchSize());

        if (config.getIntervalSeconds() > 0)
            slsClient.setMaxErrorRetry(config.getIntervalSeconds());

        // The network policy is read from the upload config's endpoint string; values other than
        // "wifi_only" and "wwan_or_wifi" leave the policy unchanged.
        if ("wifi_only".equals(config.getEndpoint())) {
            slsClient.setNetworkPolicy(ClientConfiguration.NetworkPolicy.WIFI_ONLY);
        } else if ("wwan_or_wifi".equals(config.getEndpoint())) {
            slsClient.setNetworkPolicy(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
        }
    }


    /**
     * Client for "logcat" mode: it prints each record to the Android log and sends nothing.
     */
    public static class MonitorLogcatClient implements MonitorLogger.MonitorClient {
        private static final String TAG = MonitorLoggerInitializer.class.getSimpleName() + "$" + MonitorLogcatClient.class.getSimpleName();

        /**
         * The four-argument writeLog, the one MonitorLogger's writeRecord calls, logs at error
         * level; a null map prints as "null".
         */
        @Override
        public void writeLog(String topic, String source, Map<String, String> logData, SendResultListener listener) {
            Log.e(TAG, "topic:" + topic + ";" + "source" + source + ";payload:" + (logData == null ? "null" : logData.toString()));
        }

        /**
         * The six-argument form logs at debug level and does not print project or logStore.
         */
        @Override
        public void writeLog(String project, String logStore, String topic, String source, Map<String, String> logData, SendResultListener listener) {
            Log.d(TAG, "topic:" + topic + ";" + "source" + source + ";payload:" + String.valueOf(logData));
        }
    }
}
