// Stand-in for the Alibaba HA adapter SDK (com.alibaba.ha): keeps the config, the plugin set, the TLog
// settings and the Java crash listeners in memory. Nothing is uploaded.
package com.alibaba.ha.adapter;

import com.alibaba.ha.adapter.service.activity.ActivityNameManager;
import com.alibaba.ha.adapter.service.crash.JavaCrashListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    public final TLogService tLogService = new TLogService();
    public final CrashService crashService = new CrashService();

    volatile AliHaConfig config;
    /** Plugins that start(config) would start. */
    final Set<Plugin> plugins = EnumSet.allOf(Plugin.class);
    final Set<Plugin> started = EnumSet.noneOf(Plugin.class);

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public synchronized void removePugin(Plugin plugin) {
        plugins.remove(plugin);
    }

    public synchronized void startWithPlugin(AliHaConfig config, Plugin plugin) {
        begin(config);
        started.add(plugin);
    }

    /**
     * start and startWithPlugin only record the config and the plugin names in started, and no
     * plugin is set up or run, unlike the real adapter, which initializes each plugin it starts.
     */
    public synchronized void start(AliHaConfig config) {
        begin(config);
        started.addAll(plugins);
    }

    private void begin(AliHaConfig config) {
        this.config = config;
        if (config != null && config.application != null) {
            ActivityNameManager.getInstance().watch(config.application);
        }
    }

    public static class TLogService {
        volatile String remoteDebugOssBucket;
        volatile String accsServiceId;
        volatile String rasPublishKey;

        public void changeRemoteDebugOssBucket(String bucket) {
            remoteDebugOssBucket = bucket;
        }

        public void changeAccsServiceId(String serviceId) {
            accsServiceId = serviceId;
        }

        public void changeRasPublishKey(String key) {
            rasPublishKey = key;
        }
    }

    public static class CrashService {
        final List<JavaCrashListener> listeners = new CopyOnWriteArrayList<>();

        public void addJavaCrashListener(JavaCrashListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }
}
