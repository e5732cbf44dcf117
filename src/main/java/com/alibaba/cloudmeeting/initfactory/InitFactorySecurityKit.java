/*
 * Supplies the security kit initializer type and builds its config from a fresh common config
 * alone, which brings the environment and the app key read from the security key store.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.security.init.SecurityKitInitializer;

public class InitFactorySecurityKit extends InitializerFactory<SecurityKitInitializer, SecurityKitInitializer.SecurityKitInitConfig> {

    public InitFactorySecurityKit(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<SecurityKitInitializer> getInitializerType() {
        return SecurityKitInitializer.class;
    }

    @Override
    public SecurityKitInitializer.SecurityKitInitConfig createConfig() {
        // As in the other factories here, the builder is given the config class it must build.
        SecurityKitInitializer.SecurityKitInitConfig.Builder builder = new SecurityKitInitializer.SecurityKitInitConfig.Builder(SecurityKitInitializer.SecurityKitInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        return builder.build();
    }

}
