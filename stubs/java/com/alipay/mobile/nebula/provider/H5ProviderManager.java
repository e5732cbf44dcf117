// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): the providers the app
// sets, by the name of the provider interface.
package com.alipay.mobile.nebula.provider;

import java.util.concurrent.ConcurrentHashMap;

public class H5ProviderManager {
    private final ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<>();

    public void setProvider(String name, Object provider) {
        if (provider == null) {
            providers.remove(name);
        } else {
            providers.put(name, provider);
        }
    }

    public Object getProvider(String name) {
        return providers.get(name);
    }
}
