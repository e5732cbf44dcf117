/*
 * Supplies the permission initializer type and builds its config from a fresh common config, with
 * no rationale view factory set.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.permission.init.PermissionInitializer;

/**
 * The generic arguments tie this factory to PermissionInitializer and its nested config type,
 * which getInitializerType and createConfig must match.
 */
public class InitFactoryPermission extends InitializerFactory<PermissionInitializer, PermissionInitializer.PermissionInitConfig> {

    public InitFactoryPermission(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<PermissionInitializer> getInitializerType() {
        return PermissionInitializer.class;
    }

    @Override
    public PermissionInitializer.PermissionInitConfig createConfig() {
        PermissionInitializer.PermissionInitConfig.Builder builder = new PermissionInitializer.PermissionInitConfig.Builder(PermissionInitializer.PermissionInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        // An explicit null, so this app gives no factory of its own to the permission component.
        builder.setRationaleViewFactory(null);
        return builder.build();
    }

}
