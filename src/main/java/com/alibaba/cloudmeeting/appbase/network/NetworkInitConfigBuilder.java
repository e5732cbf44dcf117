/*
 * Builder that binds the base init-config builder to NetworkInitConfigs and types itself so
 * chained calls keep this type.
 */
package com.alibaba.cloudmeeting.appbase.network;

import com.obravex.footstone.libinit.BaseInitConfig;

public class NetworkInitConfigBuilder extends BaseInitConfig.Builder<NetworkInitConfigs, NetworkInitConfigBuilder>{
    public NetworkInitConfigBuilder(Class<NetworkInitConfigs> initializerClass) {
        super(initializerClass);
    }

}
