/*
 * Watches H5 page lifecycle actions. When a page is about to load a URL and its redirect URL is
 * one the login handler recognises as a login redirect, it hands that URL to the handler and
 * finishes the hosting activity if there is one. onPrepare must run before interceptEvent, because
 * it creates the handler that interception uses.
 */
package com.alibaba.cloudmeeting.h5;

import com.alibaba.cloudmeeting.login.H5LoginHandler;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class H5PageLifeCyclePlugin extends H5SimplePlugin {

    /**
     * Set in onPrepare and null until then.
     */
    private H5LoginHandler mH5LoginHandler;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("h5PageStarted");
        filter.addAction("h5PageFinished");
        filter.addAction("h5PageError");
        filter.addAction("h5PageClosed");
        filter.addAction("h5PageShouldLoadUrl");

        super.onPrepare(filter);

        mH5LoginHandler = new H5LoginHandler();
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {

        if (event.getAction().equals("h5PageShouldLoadUrl") && event.getH5page() != null) {
            String redirectUrl = event.getH5page().getRedirectUrl();
            if (mH5LoginHandler.isLoginRedirectUrl(redirectUrl)) {
                mH5LoginHandler.handleLoginUrl(redirectUrl);
                if (event.getActivity() != null) {
                    event.getActivity().finish();
                }
            }
        }

        // Every event still reaches the base class, so handling a login redirect does not stop the
        // event here.
        return super.interceptEvent(event, bridgeContext);
    }
}
