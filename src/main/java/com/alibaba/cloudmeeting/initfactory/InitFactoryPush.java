/*
 * Supplies the push initializer type and builds its config from a fresh common config alone, with
 * no push-specific settings made here.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.push.init.PushInitConfig;
import com.obravex.push.init.PushInitializer;

public class InitFactoryPush extends InitializerFactory<PushInitializer, PushInitConfig> {

    public InitFactoryPush(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<PushInitializer> getInitializerType() {
        return PushInitializer.class;
    }

    @Override
    public PushInitConfig createConfig() {

        PushInitConfig.Builder builder = new PushInitConfig.Builder(PushInitConfig.class);
        // The common config carries the environment, app key and channel that the push component
        // receives from this factory.
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));

        return builder.build();
    }
}
