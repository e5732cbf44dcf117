/*
 * Supplies the Silo core initializer type and builds its config from a fresh common config plus
 * fixed values for the app key, version, channel, secret, environment, retry count and timeout.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.silo.core.init.SiloCoreInitConfig;
import com.obravex.silo.core.init.SiloCoreInitializer;

/**
 * Silo core初始化
 */
public class InitFactorySiloCore extends InitializerFactory<SiloCoreInitializer, SiloCoreInitConfig> {

    public InitFactorySiloCore(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<SiloCoreInitializer> getInitializerType() {
        return SiloCoreInitializer.class;
    }

    @Override
    public SiloCoreInitConfig createConfig() {
        SiloCoreInitConfig.Builder builder = new SiloCoreInitConfig.Builder(SiloCoreInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        // Environment is fixed at 0 here whatever the platform flags say, while the common config
        // set just above varies it between 0, 1 and 2.
        builder.setAppKey("online")
                .setAppVersion("CloudMeeting")
                .setChannel("CloudMeeting")
                .setAppSecret("YOUR_APP_SECRET")
                .setEnvironment(0)
                .setRetryCount(1)
                .setTimeout(2);
        return builder.build();
    }

}
