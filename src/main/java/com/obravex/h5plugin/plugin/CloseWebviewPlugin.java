/*
 * Ends the current web session when the page calls "closeWebview", by sending "exitSession" to the
 * event's target.
 */
package com.obravex.h5plugin.plugin;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

/**
 * Close webview
 */
public class CloseWebviewPlugin extends H5SimplePlugin {
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("closeWebview");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("closeWebview".equals(event.getAction())) {
            event.getTarget().sendEvent("exitSession", null);
            return true;
        }

        // Other actions are not passed to the superclass here; they are reported as not handled.
        return false;
    }
}
