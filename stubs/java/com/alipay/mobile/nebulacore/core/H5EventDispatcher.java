// Stand-in for the Nebula H5 container (com.alipay.mobile.nebulacore.core): hands an H5 event to the
// plugins that take its action, those of the target page's session first, then the global ones;
// every interceptor before any handler. Nothing here answers an event itself.
package com.alipay.mobile.nebulacore.core;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulacore.Nebula;

import java.util.ArrayList;
import java.util.List;

public class H5EventDispatcher {
    private static final String TAG = "H5EventDispatcher";

    /**
     * True when a plugin took the event. A null context (a native event) gets one that drops the
     * result, as nobody waits for it.
     */
    public boolean dispatch(H5Event event, H5BridgeContext context) {
        final String action = event.getAction();
        H5BridgeContext bridge = context != null ? context : result -> {
            H5Log.d(TAG, "result of native event " + action + " dropped: " + result);
            return false;
        };
        List<H5PluginManager> scopes = new ArrayList<>();
        H5Page page = event.getTarget();
        if (page != null && page.getParent() != null) {
            scopes.add(page.getParent().getPluginManager());
        }
        scopes.add(Nebula.getService().getPluginManager());
        for (H5PluginManager scope : scopes) {
            if (scope.intercept(event, bridge)) {
                return true;
            }
        }
        for (H5PluginManager scope : scopes) {
            if (scope.handle(event, bridge)) {
                return true;
            }
        }
        return false;
    }
}
