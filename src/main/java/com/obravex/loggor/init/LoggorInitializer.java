/*
 * Sets up the logging, crash and analytics stack once from a LoggorInitConfig. initWithConfig
 * checks required fields, then, guarded by an AtomicBoolean, runs its steps in order: ACCS
 * fallback, uploader, HA adapter settings and crash reporter start, crash listener, UT analytics,
 * tracker, plugin removal, plugin start, TLog switch and printer. It returns true when the setup
 * completes or another call already holds the flag, and false when a step throws. It throws for a
 * bad config or missing ACCS. isAccsInitialized reads ACCS state through reflection.
 */
package com.obravex.loggor.init;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.obravex.footstone.log.TimeConsumer;
import com.taobao.tlog.remote.TLogSwitchService;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <pre>
 * Logger 统一初始化
 *
 * </pre>
 */
public final class LoggorInitializer extends BaseInitializer {
    /**
     * Held per instance, so two initializer instances would each run the whole setup.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public boolean init(BaseInitConfig config) {
        // Any other config type fails the cast with ClassCastException; null passes the cast and
        // fails validation.
        return initWithConfig((LoggorInitConfig) config);
    }

    /**
     * A second call made while the first is still running also returns true, before the setup has
     * finished.
     */
    public boolean initWithConfig(LoggorInitConfig config) {
        // Validation runs on every call, even after a successful init. getTLogAccessSecret and
        // getTLogAppKey must both be non-empty.
        if (config == null
                || config.getCommonInitConfig() == null
                || config.getCommonInitConfig().getApplication() == null
                || config.getCommonInitConfig().getContext() == null
                || config.getCommonInitConfig().getEnv() == -1
                || TextUtils.isEmpty(config.getCommonInitConfig().getAppName())
                || TextUtils.isEmpty(config.getAccsServiceId())
                || TextUtils.isEmpty(config.getRasPublishKey())
                || TextUtils.isEmpty(config.getCommonInitConfig().getAppKey())
                || TextUtils.isEmpty(config.getCommonInitConfig().getAppVersion())
                || TextUtils.isEmpty(config.getTLogAccessId())
                || TextUtils.isEmpty(config.getTLogAccessSecret())
                || TextUtils.isEmpty(config.getTLogAppKey())) {
            // Thrown before the flag is touched, so a corrected config can still initialize later.
            throw new IllegalArgumentException("LoggorInitializer Missing the necessary initialization parameters!");
        }

        // The flag is set before any work, so only one call initializes at a time. A failed call
        // clears the flag so that a later call can try again.
        if (initialized.compareAndSet(false, true)) {
            // 优先初始化一下ACCS, 如果主工程未初始化的情况的兜底
            if (!isAccsInitialized()) {
                // Reaching initAccs requires the flag to be true. With the flag false and ACCS not
                // running, this throws outside the try, and the flag is cleared first.
                if (!config.isAccsInitializedFlag()) {
                    initialized.set(false);
                    throw new IllegalStateException("You must initialize the ACCS first!");
                }
                try {
                    // A null return from initAccs, which means it caught a failure, is not
                    // checked, and setup continues.
                    AccsHelper.initAccs(config.getCommonInitConfig().getContext(),
                            config.getCommonInitConfig().getAppKey(), config.getCommonInitConfig().getEnv());
                } catch (RuntimeException e) {
                    initialized.set(false);
                    throw e;
                }
            }

            try {
                ExtensionUploaderAUSInitHelper.initUploader(config.getCommonInitConfig().getContext(),
                        config.getCommonInitConfig().getEnv(), config.getTLogAccessId(),
                        config.getTLogAccessSecret(), config.getTLogAppKey());

                // ha适配器初始化
                AliHaConfig aliHaConfig = buildAliHaConfig(config);
                // These settings are applied to the TLog service before the adapter starts.
                AliHaAdapter.getInstance().tLogService.changeRemoteDebugOssBucket("motu-debug-log");
                AliHaAdapter.getInstance().tLogService.changeAccsServiceId(config.getAccsServiceId());
                AliHaAdapter.getInstance().tLogService.changeRasPublishKey(config.getRasPublishKey());
                // Starts only the crash reporter plugin here, before the crash listener is
                // registered on the next line.
                AliHaAdapter.getInstance().startWithPlugin(aliHaConfig, Plugin.crashreporter);
                //crash监听
                CrashListenerHelper.registerCrashListener(config.getBuildVersion(), config.isSimulator());

                ExtensionUTInitHelper.initUTAnalytics(config.getCommonInitConfig().getApplication(),
                        config.getCommonInitConfig().getAppName(), config.getCommonInitConfig().getAppVersion(),
                        config.getCommonInitConfig().getChannel(), config.getCommonInitConfig().getAppKey(),
                        config.getCommonInitConfig().getTrackerTag(), config.getCommonInitConfig().isAliyunos());

                ExtensionTrackerImplBuildHelper.initTracker(config.getTlogBucket());

                // These three plugins are removed before start(aliHaConfig), which starts the
                // adapter's remaining plugins; the crash reporter was already started above.
                AliHaAdapter.getInstance().removePugin(Plugin.crashreporter);
                AliHaAdapter.getInstance().removePugin(Plugin.ut);
                AliHaAdapter.getInstance().removePugin(Plugin.onlineMonitor);
                // start plugins
                TimeConsumer.TimeRecord tRecord = TimeConsumer.start("LoggorInitializer-->AliHaAdapter-->startAllPlugin:");
                // Timed between start and stop, labelled as starting all plugins.
                AliHaAdapter.getInstance().start(aliHaConfig);
                TimeConsumer.stop(tRecord);

                //tlog开关初始化
                TLogSwitchService.init(config.getCommonInitConfig().getApplication());

                //TLOG日志落地初始化
                ExtensionPrinterBuildHelper.initPrinter(config.getTlogToken(), config.getLogLevel());
            } catch (Exception e) {
                // Any failure leaves earlier steps in place and clears initialized, so a later
                // call can try again.
                initialized.set(false);
                // Steps that had already finished are not undone.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads ACCSClient's static mContext field; a non-null value counts as initialized.
     */
    private boolean isAccsInitialized() {
        try {
            Class accsClientClass = Class.forName("com.taobao.accs.ACCSClient");
            Field mContext = accsClientClass.getDeclaredField("mContext");
            mContext.setAccessible(true);
            // For a static field the argument to get is ignored.
            if (mContext.get(accsClientClass) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * application and context both get the Application instance, and userNick is not validated, so
     * it may be null.
     */
    private AliHaConfig buildAliHaConfig(@NonNull LoggorInitConfig config) {
        AliHaConfig aliHaConfig = new AliHaConfig();
        aliHaConfig.isAliyunos = config.getCommonInitConfig().isAliyunos();
        aliHaConfig.appKey = config.getCommonInitConfig().getAppKey();
        // getUserNick returns the userNick field.
        aliHaConfig.userNick = config.getUserNick();
        aliHaConfig.channel = config.getCommonInitConfig().getChannel();
        aliHaConfig.appVersion = config.getCommonInitConfig().getAppVersion();
        aliHaConfig.application = config.getCommonInitConfig().getApplication();
        aliHaConfig.context = config.getCommonInitConfig().getApplication();
        return aliHaConfig;
    }
}
