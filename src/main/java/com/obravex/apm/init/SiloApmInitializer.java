/*
 * Validates an APM init config and, on the first valid call only, passes device id, app key,
 * version, build, process, ttid and channel to SimpleApmInitiator as a string-keyed map together
 * with the Application. init casts the generic BaseInitConfig and delegates to doInit. An
 * AtomicBoolean guard makes later or concurrent calls skip the SDK start. Errors thrown by the SDK
 * are swallowed, so doInit returns true whenever validation passes.
 */
package com.obravex.apm.init;

import android.app.Application;
import android.text.TextUtils;

import com.obravex.common.log.Logger;
import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.monitor.adapter.SimpleApmInitiator;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 简单包装集团SDK的APM库的初始化
 */

public class SiloApmInitializer extends BaseInitializer {
    private static final String TAG = "SiloApmInitializer";

    /**
     * Switched once by compareAndSet and never reset, so this instance starts the SDK at most
     * once.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public boolean init(BaseInitConfig config) {
        // A config of another BaseInitConfig subtype fails here with ClassCastException rather
        // than the IllegalArgumentException thrown by doInit.
        return doInit((SiloApmInitConfig) config);
    }

    public boolean doInit(SiloApmInitConfig apmInitConfig) {

        // Validation runs before the guard, so bad input throws even after a successful
        // initialization.
        if (apmInitConfig == null
                || apmInitConfig.getCommonInitConfig() == null
                || apmInitConfig.getCommonInitConfig().getApplication() == null
                || TextUtils.isEmpty(apmInitConfig.getCommonInitConfig().getAppKey())
                || TextUtils.isEmpty(apmInitConfig.getCommonInitConfig().getAppVersion())) {
            throw new IllegalArgumentException("SiloApmInitializer init " +
                    "Missing the necessary initialization parameters!");
        }
        // Only the caller that sees false and swaps it to true builds the map; every other caller
        // falls through to return true.
        if (initialized.compareAndSet(false, true)) {
            HashMap<String, Object> initConfig = new HashMap<String, Object>();
            // 设备id
            initConfig.put("deviceId", getUtdid(apmInitConfig.getCommonInitConfig().getApplication()));
            // 应用AppKey
            initConfig.put("onlineAppKey", apmInitConfig.getCommonInitConfig().getAppKey());
            // 应用版本号
            initConfig.put("appVersion", apmInitConfig.getCommonInitConfig().getAppVersion());
            // 应用构建号
            initConfig.put("appBuild", apmInitConfig.getAppBuild());
            // 进程名
            initConfig.put("process", apmInitConfig.getProcessName());
            // ttid，为空时使用渠道号
            initConfig.put("ttid", TextUtils.isEmpty(apmInitConfig.getTtid())
                    ? apmInitConfig.getCommonInitConfig().getChannel() : apmInitConfig.getTtid());
            // 渠道号
            initConfig.put("channel", apmInitConfig.getCommonInitConfig().getChannel());

            // Any Throwable, Errors included, is ignored here while the flag stays true, so a
            // failed start is never retried.
            try {
                SimpleApmInitiator simpleApmInitiator = new SimpleApmInitiator();
                simpleApmInitiator.init(
                        apmInitConfig.getCommonInitConfig().getApplication(), initConfig);
            } catch (Throwable e) {
                // 忽略APM库初始化中的异常
            }
        }
        // True both when the SDK threw and when initialization had already happened.
        return true;
    }

    /**
     * Yields null when UTUtdid.instance returns null, and that null is stored under "deviceId".
     */
    private String getUtdid(Application app) {
        UTUtdid utdid = UTUtdid.instance(app);
        String utdidStr = null;
        if (utdid != null) {
            utdidStr = utdid.getValue();
        }
        Logger.debug("apm", TAG, "Utdid:" + utdidStr);
        return utdidStr;
    }

}
