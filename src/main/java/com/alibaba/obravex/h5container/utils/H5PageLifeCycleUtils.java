/*
 * Forwards host lifecycle steps to an H5 page: start resumes its web view and sends h5PageResume,
 * stop pauses it and sends h5PagePause, and destroy exits the page. Each method ignores a null
 * page, and web view errors are logged so that the page event is still sent.
 */
package com.alibaba.obravex.h5container.utils;

import android.os.Build;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.Nebula;

public class H5PageLifeCycleUtils {

    private static final String TAG = "H5PageController";

    public static void onPageStart(H5Page page) {
        if (page == null) {
            return;
        }
        APWebView view = page.getWebView();
        // Runs before the web view null check below, so the web driver helper may be handed a null
        // view.
        Nebula.getService().getWebDriverHelper().onWebViewCreated(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && page.getWebView() != null) {
            try {
                page.getWebView().onResume();
            } catch (Throwable t) {
                H5Log.e(TAG, "webview onResume exception.", t);
            }
        }
        page.sendEvent("h5PageResume", null);
    }

    public static void onPageStop(H5Page page) {
        if (page == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && page.getWebView() != null) {
            try {
                page.getWebView().onPause();
            } catch (Throwable t) {
                H5Log.e(TAG, "webview onPause exception.", t);
            }
        }
        page.sendEvent("h5PagePause", null);
    }

    public static void onPageDestroy(H5Page page) {
        if (page == null) {
            return;
        }
        page.exitPage();
    }
}
