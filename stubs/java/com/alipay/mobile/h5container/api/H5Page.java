// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): one web page of a
// session, shown by a WebView.
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5Page {
    APWebView getWebView();

    Activity getActivity();

    /** The parameters the page was opened with (url, appId, sessionId, dt, showTitleBar …). */
    Bundle getParams();

    H5Session getParent();

    H5PageData getPageData();

    /** The url the page was last asked to load, before it loads it. */
    String getRedirectUrl();

    /** Raises a container event on this page; what no plugin takes the page handles itself. */
    void sendEvent(String action, JSONObject param);

    void exitPage();
}
