/*
 * Sets up each page's web view as the container creates it: JavaScript and DOM storage are
 * switched on, and remote content debugging follows the flag given at construction.
 */
package com.alibaba.aliwork.h5container;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.H5WebDriverHelper;

/**
 * Description:h5容器webview设置, 每个页面的webview创建后调用
 */
public class AliworkH5WebDriver implements H5WebDriverHelper {

    private final boolean mDebug;

    public AliworkH5WebDriver(boolean debug) {
        mDebug = debug;
    }

    /**
     * Debug builds let the page be inspected from a desktop browser.
     */
    @Override
    public void onWebViewCreated(APWebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The debugging switch is static on WebView, so it applies to every web view in the
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(mDebug);
    }
}
