// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): a plugin takes the
// actions it adds to the filter in onPrepare. interceptEvent sees an event first and ends it by
// returning true; handleEvent answers what no interceptor ended, the first true ends it.
package com.alipay.mobile.h5container.api;

public interface H5Plugin {
    void onPrepare(H5EventFilter filter);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();

    interface CommonEvents {
        /** Raised by a page for a resource answered with an HTTP error; params status, targetUrl. */
        String H5_AL_NETWORK_PERFORMANCE_ERROR = "H5_AL_NETWORK_PERFORMANCE_ERROR";
    }
}
