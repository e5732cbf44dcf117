/*
 * Subscribes to the three URL-loading page actions and, for each intercepted event, reads its url
 * parameter before passing the event to the base plugin's handling.
 */
package com.alibaba.cloudmeeting.h5;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

public class H5UrlHandlerPlugin extends H5SimplePlugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("h5PageShouldLoadUrl");
        filter.addAction("h5PageLoadUrl");
        filter.addAction("h5PageDoLoadUrl");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        H5Utils.getString(event.getParam(), "url");
        // The base class decides whether the event is consumed.
        return super.interceptEvent(event, bridgeContext);
    }
}
