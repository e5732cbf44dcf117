/*
 * Records failed resource loads, reported by the container's network performance error event, in
 * the H5TraceManager trace log.
 */
package com.obravex.h5plugin.plugin;

import com.alibaba.obravex.h5container.trace.H5TraceManager;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

public class ObravexH5TracePlugin extends H5SimplePlugin{

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(H5Plugin.CommonEvents.H5_AL_NETWORK_PERFORMANCE_ERROR);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if(event.getAction().equals(H5Plugin.CommonEvents.H5_AL_NETWORK_PERFORMANCE_ERROR)){
            JSONObject param = event.getParam();
            // A missing status reads as 0 and is ignored. Only 400 to 599 are logged; for example,
            // 404 becomes "ResourceError:status=404^targetUrl=" followed by the URL, and a missing
            // targetUrl is written as "null".
            int status = H5Utils.getInt(param, "status", 0);
            if (status >= 400 && status < 600) {
                String targetUrl = H5Utils.getString(param, "targetUrl", null);
                H5TraceManager.getInstance().addTrace("ResourceError:status=" + status + "^targetUrl=" + targetUrl);
            }
        }
        // The return value comes from the superclass, so recording a trace does not by itself mark
        // the event handled.
        return super.interceptEvent(event, context);
    }
}
