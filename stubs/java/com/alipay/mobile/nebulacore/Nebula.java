// Stand-in for the Nebula H5 container (com.alipay.mobile.nebulacore.Nebula): the container's entry
// point. One NebulaService per process, the dispatcher that hands H5 events to plugins, and the
// container services found by interface name (the page service and the offline app center).
package com.alipay.mobile.nebulacore;

import com.alipay.mobile.h5container.service.H5AppCenterService;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.api.NebulaService;
import com.alipay.mobile.nebulacore.core.H5EventDispatcher;

public class Nebula {
    public static boolean DEBUG = false;

    private static NebulaService sService;
    private static final H5EventDispatcher DISPATCHER = new H5EventDispatcher();
    private static final H5AppCenterService APP_CENTER = new H5AppCenterService();

    public static synchronized NebulaService getService() {
        if (sService == null) {
            sService = new NebulaService();
        }
        return sService;
    }

    public static H5EventDispatcher getDispatcher() {
        return DISPATCHER;
    }

    /** The service registered under the interface name, or null (as for the absent UC kernel). */
    public static Object findService(String className) {
        if (H5Service.class.getName().equals(className) || NebulaService.class.getName().equals(className)) {
            return getService();
        }
        return H5AppCenterService.class.getName().equals(className) ? APP_CENTER : null;
    }
}
