/*
 * Turns four pull-to-refresh bridge actions from an H5 page into events sent to the event's
 * target. Enable and disable send pullRefresh with a true or false flag, stop sends
 * restorePullToRefresh, and start sends firePullToRefresh.
 */
package com.obravex.h5plugin.plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class PullToRefreshPlugin extends H5SimplePlugin {

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // Each of the four registered actions returns true. Any other action returns false
        // directly rather than going through the superclass.
        String action = event.getAction();
        if ("enablePullToRefresh".equals(action)) {
            JSONObject rst = new JSONObject();
            // The payload's pullRefresh flag tells the target whether pulling is allowed.
            rst.put("pullRefresh", true);
            event.getTarget().sendEvent("pullRefresh", rst);
            return true;
        } else if ("disablePullToRefresh".equals(action)) {
            JSONObject rst = new JSONObject();
            rst.put("pullRefresh", false);
            event.getTarget().sendEvent("pullRefresh", rst);
            return true;
        } else if ("stopPullToRefresh".equals(action)) {
            event.getTarget().sendEvent("restorePullToRefresh", null);
            return true;
        } else if ("startPullToRefresh".equals(action)) {
            event.getTarget().sendEvent("firePullToRefresh", null);
            return true;
        }
        return false;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("enablePullToRefresh");
        filter.addAction("disablePullToRefresh");
        filter.addAction("stopPullToRefresh");
        filter.addAction("startPullToRefresh");
    }
}
