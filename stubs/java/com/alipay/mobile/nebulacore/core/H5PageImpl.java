// Stand-in for the Nebula H5 container (com.alipay.mobile.nebulacore.core): a page shown by a system
// WebView. It raises the container events of its WebView (h5PageStarted, h5PageFinished, h5PageError,
// h5PageShouldLoadUrl, h5PageDownloadApk, H5_AL_NETWORK_PERFORMANCE_ERROR, h5PageResume, h5PagePause,
// h5PagePhysicalBack, h5PageClosed) and hands each JS bridge call, window.AlipayJSBridge.call(action,
// params, callback) in the page or callJsApi from Java, to the plugins as an H5Event; the result goes
// back through the call's H5BridgeContext. What no plugin takes: a JS call is answered errorCode "1"
// (no such API); exitSession closes the session, h5PagePhysicalBack goes back in the history or closes
// the page, pullRefresh / firePullToRefresh / restorePullToRefresh drive the pull-to-refresh, and any
// other event goes on to the page's JS as a document event of that name.
package com.alipay.mobile.nebulacore.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageData;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.nebula.provider.H5AppLogProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.H5WebDriverHelper;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class H5PageImpl implements H5Page {
    /** The page side of the bridge, run in every page once it has loaded. */
    static final String BRIDGE_JS = "(function(){if(window.AlipayJSBridge)return;var cbs={},n=0;"
            + "window.AlipayJSBridge={call:function(a,p,cb){if(typeof p==='function'){cb=p;p=null;}"
            + "var id='cb_'+(++n);if(cb)cbs[id]=cb;__nebulaBridge.call(a,JSON.stringify(p||{}),id);},"
            + "_invokeJS:function(id,r){var cb=cbs[id];delete cbs[id];if(cb)cb(r);},"
            + "_fire:function(name,data){var e=document.createEvent('Events');e.initEvent(name,false,false);"
            + "e.data=data;document.dispatchEvent(e);}};AlipayJSBridge._fire('AlipayJSBridgeReady',{});})();";
    private static final AtomicInteger SEQ = new AtomicInteger();

    private final Activity activity;
    private final Bundle params;
    private final H5Session session;
    private final List<H5Listener> listeners;
    private final APWebView webView;
    private final H5PageData pageData = new H5PageData();
    private View contentView;
    private TextView titleView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private String url;
    private String redirectUrl;
    private boolean loading;
    private boolean destroyed;

    public H5PageImpl(Activity activity, H5Bundle bundle, H5Session session) {
        this.activity = activity;
        this.params = bundle.getParams();
        this.session = session;
        this.listeners = new ArrayList<>(bundle.getListeners());
        this.url = params.getString("url");
        pageData.appId = params.getString("appId");
        webView = new APWebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        H5UaProvider uaProvider = (H5UaProvider) H5Utils.getProvider(H5UaProvider.class.getName());
        if (uaProvider != null) {
            settings.setUserAgentString(uaProvider.getUa(settings.getUserAgentString()));
        }
        webView.addJavascriptInterface(new JsBridge(), "__nebulaBridge");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener((downloadUrl, userAgent, disposition, mimeType, length) ->
                sendEvent("h5PageDownloadApk", urlParam(downloadUrl)));
        H5WebDriverHelper driver = Nebula.getService().getWebDriverHelper();
        if (driver != null) {
            driver.onWebViewCreated(webView);
        }
    }

    /**
     * The page's view: a title bar (dt, else the document title with readTitle) unless showTitleBar
     * is false, a progress bar with showProgress, the web view in a pull-to-refresh layout (on with
     * pullRefresh), and over it, with showLoadingView, the H5ViewProvider's loading view.
     */
    public View getContentView() {
        if (contentView != null) {
            return contentView;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (H5Utils.getBoolean(params, "showTitleBar", true)) {
            titleView = new TextView(activity);
            titleView.setText(params.getString("dt"));
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
            titleView.setPadding(padding, padding, padding, padding);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (H5Utils.getBoolean(params, "showProgress", false)) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout body = new FrameLayout(activity);
        refreshLayout = new SwipeRefreshLayout(activity);
        refreshLayout.setEnabled(H5Utils.getBoolean(params, "pullRefresh", false));
        refreshLayout.setOnRefreshListener(webView::reload);
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        H5ViewProvider viewProvider = (H5ViewProvider) H5Utils.getProvider(H5ViewProvider.class.getName());
        if (viewProvider != null && H5Utils.getBoolean(params, "showLoadingView", false)) {
            loadingView = viewProvider.createLoadingView(activity);
            if (loadingView != null) {
                body.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        contentView = root;
        setLoading(loading);
        return root;
    }

    /** Starts loading the page's url; a page opened without one stays blank. */
    public void load() {
        if (!TextUtils.isEmpty(url)) {
            setLoading(true);
            webView.loadUrl(url);
        }
    }

    /** Hands a JS bridge call to the plugins; the answer, or errorCode "1" when none took it, goes to the context. */
    public void callJsApi(String action, JSONObject param, H5BridgeContext context) {
        appLog("jsapi", url, action);
        H5Event event = new H5Event.Builder().action(action).param(param).target(this).id("js_" + SEQ.incrementAndGet()).build();
        if (!Nebula.getDispatcher().dispatch(event, context)) {
            JSONObject error = new JSONObject();
            error.put("errorCode", "1");
            error.put("errorMessage", "no JS API " + action);
            context.sendBridgeResult(error);
        }
    }

    @Override
    public void sendEvent(String action, JSONObject param) {
        if (dispatchNative(action, param)) {
            return;
        }
        switch (action) {
            case "exitSession":
                session.exitSession();
                break;
            case "h5PagePhysicalBack":
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    exitPage();
                }
                break;
            case "pullRefresh":
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(H5Utils.getBoolean(param, "pullRefresh", false));
                }
                break;
            case "firePullToRefresh":
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                webView.reload();
                break;
            case "restorePullToRefresh":
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            default:
                if (!destroyed) {
                    webView.evaluateJavascript("window.AlipayJSBridge&&AlipayJSBridge._fire(" + JSON.toJSONString(action)
                            + "," + (param == null ? "{}" : param.toJSONString()) + ")", null);
                }
        }
    }

    /** Raises a container event on this page; true when a plugin took it. */
    public boolean dispatchNative(String action, JSONObject param) {
        H5Event event = new H5Event.Builder().action(action).param(param).target(this).id("native_" + SEQ.incrementAndGet()).build();
        return Nebula.getDispatcher().dispatch(event, null);
    }

    /** Asks the plugins before the page goes to another url; true keeps it from loading. */
    public boolean shouldLoadUrl(String target) {
        redirectUrl = target;
        return dispatchNative("h5PageShouldLoadUrl", urlParam(target));
    }

    public void onResume() {
        webView.onResume();
        sendEvent("h5PageResume", null);
    }

    public void onPause() {
        webView.onPause();
        sendEvent("h5PagePause", null);
    }

    /** Closes the page: its page activity finishes, a page inside another activity is destroyed. */
    @Override
    public void exitPage() {
        if (activity instanceof H5Activity && ((H5Activity) activity).getPage() == this) {
            activity.finish();
        } else {
            destroy();
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        sendEvent("h5PageClosed", null);
        destroyed = true;
        Nebula.getService().closePage(this);
        webView.destroy();
    }

    @Override
    public APWebView getWebView() {
        return webView;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public H5Session getParent() {
        return session;
    }

    @Override
    public H5PageData getPageData() {
        return pageData;
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /** The url the page shows. */
    public String getUrl() {
        return url;
    }

    public List<H5Listener> getListeners() {
        return listeners;
    }

    private void setLoading(boolean value) {
        loading = value;
        if (loadingView != null) {
            loadingView.setVisibility(value ? View.VISIBLE : View.GONE);
        }
        if (!value && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void appLog(String event, String target, String detail) {
        H5AppLogProvider provider = (H5AppLogProvider) H5Utils.getProvider(H5AppLogProvider.class.getName());
        if (provider != null) {
            provider.log(event, pageData.appId, target, detail);
        }
    }

    private static JSONObject urlParam(String target) {
        JSONObject param = new JSONObject();
        param.put("url", target);
        return param;
    }

    private final class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldLoadUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            url = pageUrl;
            setLoading(true);
            appLog("h5PageStarted", pageUrl, null);
            sendEvent("h5PageStarted", urlParam(pageUrl));
        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            setLoading(false);
            view.evaluateJavascript(BRIDGE_JS, null);
            appLog("h5PageFinished", pageUrl, null);
            sendEvent("h5PageFinished", urlParam(pageUrl));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                setLoading(false);
                JSONObject param = urlParam(request.getUrl().toString());
                param.put("errorCode", error.getErrorCode());
                param.put("description", String.valueOf(error.getDescription()));
                appLog("h5PageError", param.getString("url"), param.getString("description"));
                sendEvent("h5PageError", param);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            pageData.countStatus(response.getStatusCode());
            JSONObject param = new JSONObject();
            param.put("status", response.getStatusCode());
            param.put("targetUrl", request.getUrl().toString());
            sendEvent(H5Plugin.CommonEvents.H5_AL_NETWORK_PERFORMANCE_ERROR, param);
        }

        @Override
        public void onLoadResource(WebView view, String resourceUrl) {
            pageData.countResource(resourceUrl);
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleView != null && TextUtils.isEmpty(params.getString("dt")) && H5Utils.getBoolean(params, "readTitle", false)) {
                titleView.setText(title);
            }
        }
    }

    /** Called by the page's JS on a binder thread; the call is handed on on the main thread. */
    private final class JsBridge {
        @JavascriptInterface
        public void call(final String action, final String params, final String callbackId) {
            H5Utils.runOnMain(() -> {
                JSONObject param;
                try {
                    param = params == null ? null : JSON.parseObject(params);
                } catch (RuntimeException e) {
                    param = null;
                }
                callJsApi(action, param, new JsCallback(callbackId));
            }, 0);
        }
    }

    /** Answers a JS call by running the page's callback with the result. */
    private final class JsCallback implements H5BridgeContext {
        private final String callbackId;

        JsCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public boolean sendBridgeResult(JSONObject result) {
            final String js = "window.AlipayJSBridge&&AlipayJSBridge._invokeJS(" + JSON.toJSONString(callbackId) + ","
                    + (result == null ? "{}" : result.toJSONString()) + ")";
            H5Utils.runOnMain(() -> {
                if (!destroyed) {
                    webView.evaluateJavascript(js, null);
                }
            });
            return true;
        }
    }
}
