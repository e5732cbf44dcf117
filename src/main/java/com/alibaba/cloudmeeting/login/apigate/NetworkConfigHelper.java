package com.alibaba.cloudmeeting.login.apigate;

import com.alibaba.cloudmeeting.appbase.network.NetworkInitConfigs;
import com.alibaba.cloudmeeting.appbase.network.NetworkInitializer;
import com.alibaba.cloudmeeting.initfactory.InitFactoryNetwork;

public class NetworkConfigHelper {
    /**
     * Registers the network under that name anew, on the gateway domain with its app key and
     * secret; user parameters, signing and scheme stay those of the Auth network at start.
     */
    public void addNetwork(String name, String domain, String appKey, String bizSecret) {
        NetworkInitConfigs.NetworkConfig config = InitFactoryNetwork.initAuthMeetingNetwork();
        config.setNetworkName(name);
        config.setNetworkDomain(domain);
        config.setNetworkAK(appKey);
        config.setNetworkSK(bizSecret);
        NetworkInitConfigs configs = new NetworkInitConfigs();
        configs.addConfig(config);
        new NetworkInitializer().init(configs);
    }
}
