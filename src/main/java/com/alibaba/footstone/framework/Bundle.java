package com.alibaba.footstone.framework;

import org.json.JSONObject;

public interface Bundle {

    /**
     * Distinct bit values. BasicBundle starts in STATE_STOP and holds exactly one of them.
     */
    int STATE_START = 0x1;
    int STATE_STOP  = 0x2;

    /**
     * start module,will call bundle activator start method
     * @throws BundleFrameworkException module activator can't be found or called error.
     */
    boolean start(String name, String version, String activatorName, JSONObject params) throws BundleFrameworkException;

    /**
     * stop module, free all resources in module
     */
    void stop();

    /**
     * lazy init,delay init module
     */
    void lazyInit();

    String getName();

    String getVersion();

    int getState();
}
