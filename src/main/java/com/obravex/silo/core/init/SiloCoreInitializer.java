/*
 * Brings up the app's shared core services from a checked config. init casts the generic config,
 * and initSiloCore checks every required value. It then sets up, in turn, the platform with
 * credentials and network limits, device info with the device id, the RxJava error handler,
 * application callbacks, the performance trace factory and the operation report adapter.
 */
package com.obravex.silo.core.init;

import android.app.Application;
import android.text.TextUtils;

import com.obravex.analytics.perf.AppMonitorTraceFactory;
import com.obravex.analytics.report.UtOpAdapter;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.app.BaseApplication;
import com.obravex.baseutil.utils.DeviceInfo;
import com.obravex.baseutil.utils.RxJavaHelper;
import com.obravex.common.perf.Performance;
import com.obravex.common.report.OpReport;
import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.ta.utdid2.device.UTUtdid;

public class SiloCoreInitializer extends BaseInitializer {

    @Override
    public boolean init(BaseInitConfig baseInitConfig) {
        return initSiloCore((SiloCoreInitConfig) baseInitConfig);
    }

    public boolean initSiloCore(SiloCoreInitConfig siloCoreInitConfig) {
        // Strings count as missing when null or empty, and ints when below zero, so the builder's
        // -1 defaults fail here; for example, a config built without setTimeout throws.
        if ((siloCoreInitConfig == null)
                || (siloCoreInitConfig.getCommonInitConfig() == null)
                || (siloCoreInitConfig.getCommonInitConfig().getApplication() == null)
                || TextUtils.isEmpty(siloCoreInitConfig.getChannel())
                || TextUtils.isEmpty(siloCoreInitConfig.getAppKey())
                || TextUtils.isEmpty(siloCoreInitConfig.getAppSecret())
                || TextUtils.isEmpty(siloCoreInitConfig.getAppVersion())
                || (siloCoreInitConfig.getEnvironment() < 0)
                || (siloCoreInitConfig.getRetryCount() < 0)
                || (siloCoreInitConfig.getTimeout() < 0)) {
            throw new IllegalArgumentException("Silo Core init Missing the necessary "
                    + "initialization parameters!");
        }

        Application application = siloCoreInitConfig.getCommonInitConfig().getApplication();

        Platform.init(application, siloCoreInitConfig.getAppKey(), siloCoreInitConfig.getAppSecret(),
                siloCoreInitConfig.getChannel(), siloCoreInitConfig.getAppVersion());
        Platform.setSecurityIndexes(siloCoreInitConfig.getEnvironment(),
                siloCoreInitConfig.getRetryCount(), siloCoreInitConfig.getTimeout());

        DeviceInfo.init(application, UTUtdid.instance(application).getValue());

        RxJavaHelper.installErrorHandler();

        // Callbacks are registered only when the application both extends BaseApplication and
        // implements its callback interface, so that it receives its own events; other application
        // types skip this step.
        if (application instanceof BaseApplication
                && (application instanceof BaseApplication.ApplicationCallbacks)) {
            ((BaseApplication)application).registerApplicationCallbacks((BaseApplication.ApplicationCallbacks)application);
        }

        Performance.setFactory(new AppMonitorTraceFactory());

        OpReport.setAdapter(new UtOpAdapter());

        // Every path that reaches this point returns true; failures show up only as the exception
        // above.
        return true;
    }

}
