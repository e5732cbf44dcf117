/*
 * Init configuration for push setup that adds no fields of its own; everything comes from the
 * shared base config and its builder.
 */
package com.obravex.push.init;

import com.obravex.footstone.libinit.BaseInitConfig;

public final class PushInitConfig extends BaseInitConfig {
    public static class Builder extends BaseInitConfig.Builder<PushInitConfig, Builder> {

        public Builder(Class<PushInitConfig> aClass) {
            super(aClass);
        }
    }
}
