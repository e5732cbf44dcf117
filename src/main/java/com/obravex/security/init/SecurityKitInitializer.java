/*
 * Sets up the security box from the application in a security config. init casts the generic
 * config to SecurityKitInitConfig, and initSecurityKit checks the config chain before handing the
 * application to the SecurityBox singleton.
 */
package com.obravex.security.init;

import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.obravex.security.SecurityBox;

public class SecurityKitInitializer extends BaseInitializer {

    @Override
    public boolean init(BaseInitConfig baseInitConfig) {
        // A config of any other type fails this cast with a ClassCastException.
        return initSecurityKit((SecurityKitInitConfig) baseInitConfig);
    }

    public boolean initSecurityKit(SecurityKitInitConfig securityKitInitConfig) {
        // If the config, its common config or its application is missing, setup stops with an
        // exception; otherwise the result is always true.
        if ((securityKitInitConfig == null)
                || (securityKitInitConfig.getCommonInitConfig() == null)
                || (securityKitInitConfig.getCommonInitConfig().getApplication() == null)) {
            throw new IllegalArgumentException("Silo Core init Missing the necessary "
                    + "initialization parameters!");
        }
        SecurityBox.getInstance().init(securityKitInitConfig.getCommonInitConfig().getApplication());
        return true;
    }

    public static class SecurityKitInitConfig extends BaseInitConfig {
        public static class Builder extends BaseInitConfig.Builder<SecurityKitInitConfig, Builder> {
            public Builder(Class<SecurityKitInitConfig> configClass) {
                super(configClass);
            }

        }
    }
}
