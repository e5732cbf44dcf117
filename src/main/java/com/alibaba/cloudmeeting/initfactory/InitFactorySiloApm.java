/*
 * Supplies the APM initializer type and builds its config from a fresh common config, using the
 * application id from BuildConfig as the namespace.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.alibaba.cloudmeeting.BuildConfig;
import com.obravex.apm.init.SiloApmInitConfig;
import com.obravex.apm.init.SiloApmInitializer;
import com.obravex.footstone.libinit.InitializerFactory;

/**
 * 性能监控初始化
 */
public class InitFactorySiloApm extends InitializerFactory<SiloApmInitializer, SiloApmInitConfig> {

    public InitFactorySiloApm(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<SiloApmInitializer> getInitializerType() {
        return SiloApmInitializer.class;
    }

    @Override
    public SiloApmInitConfig createConfig() {
        SiloApmInitConfig.Builder builder = new SiloApmInitConfig.Builder(SiloApmInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        // Tying the namespace to the application id keeps it in step with the build's package id
        // without a separate constant.
        builder.setNamespace(BuildConfig.APPLICATION_ID);
        return builder.build();
    }
}
