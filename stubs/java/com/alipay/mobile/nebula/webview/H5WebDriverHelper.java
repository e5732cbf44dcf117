// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.webview): the app's hook told of each
// page web view the container creates.
package com.alipay.mobile.nebula.webview;

public interface H5WebDriverHelper {
    void onWebViewCreated(APWebView webView);
}
