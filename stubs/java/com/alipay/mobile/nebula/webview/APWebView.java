// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.webview): the web view of a page; here
// the system WebView.
package com.alipay.mobile.nebula.webview;

import android.content.Context;
import android.webkit.WebView;

public class APWebView extends WebView {
    public APWebView(Context context) {
        super(context);
    }
}
