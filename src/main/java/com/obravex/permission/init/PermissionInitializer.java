/*
 * Checks that a permission init config carries a context and hands that context, plus an optional
 * rationale view factory, to PermissionUtil. init casts the generic config and delegates to
 * applyConfig, which throws when required input is missing. The nested Builder writes the factory
 * straight into the config object it is building.
 */
package com.obravex.permission.init;

import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.rationale.RationaleViewFactory;

public class PermissionInitializer extends BaseInitializer {

    @Override
    public boolean init(BaseInitConfig config) {
        // A config of another subclass fails this cast with ClassCastException, while a null
        // config passes the cast and reaches the IllegalArgumentException in applyConfig.
        return applyConfig((PermissionInitConfig) config);
    }

    public boolean applyConfig(PermissionInitConfig config) {
        // The config, its common config and the context may each be null, and any one of them
        // stops initialization before PermissionUtil is touched.
        if (config == null || config.getCommonInitConfig() == null
                || config.getCommonInitConfig().getContext() == null) {
            throw new IllegalArgumentException(
                    "Silo Core init Missing the necessary initialization parameters!");
        }

        PermissionUtil.init(config.getCommonInitConfig().getContext());

        RationaleViewFactory rationaleViewFactory = config.getRationaleViewFactory();
        // A null factory leaves whatever factory was registered before in place.
        if (rationaleViewFactory != null) {
            PermissionUtil.setRationaleViewFactory(rationaleViewFactory);
        }
        // Every path that does not throw returns true.
        return true;
    }


    public static class PermissionInitConfig extends BaseInitConfig {

        RationaleViewFactory rationaleViewFactory;


        public RationaleViewFactory getRationaleViewFactory() {
            return rationaleViewFactory;
        }

        public static class Builder
                extends BaseInitConfig.Builder<PermissionInitConfig, PermissionInitConfig.Builder> {

            public Builder(Class<PermissionInitConfig> clazz) {
                super(clazz);
            }

            public Builder setRationaleViewFactory(RationaleViewFactory rationaleViewFactory) {
                ((PermissionInitConfig) config).rationaleViewFactory = rationaleViewFactory;
                return this;
            }

        }
    }
}
