/*
 * Keeps a single process-wide H5TraceData and fills it: addTrace appends trace strings up to a
 * cap, updatePageData copies metrics, the offline flag and the user agent from the top H5 page,
 * and updateTopPage records a URL. Both update methods return the manager so calls can be chained
 * before getCurTraceData, which hands back the live object itself. Only reset and addTrace are
 * synchronized; the update methods and the cap setter write without a lock.
 */
package com.alibaba.obravex.h5container.trace;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageData;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.Nebula;

public class H5TraceManager {

    private static H5TraceManager sTrace = new H5TraceManager();

    private H5TraceData mTraceData = new H5TraceData();
    /**
     * addTrace drops new entries once the list holds this many, e.g. with 50 the 51st call adds
     * nothing.
     */
    private int mTraceMaxLength = 50; //默认存储数

    public static H5TraceManager getInstance() {
        return sTrace;
    }

    /**
     * Lowering the cap below the current size does not trim the list; it only blocks further
     * additions.
     */
    public void setTraceMaxSize(int maxSize) {
        mTraceMaxLength = maxSize;
    }

    public synchronized void reset() {
        // Clears only the trace list and identity fields; metrics copied by an earlier
        // updatePageData stay in place.
        if (!mTraceData.isEmpty()) {
            mTraceData.clear();
        }
    }

    public synchronized void addTrace(String trace) {
        if (mTraceMaxLength > mTraceData.stackTrace.size()) {
            mTraceData.stackTrace.add(trace);
        }
    }

    public H5TraceManager updatePageData() {
        H5Page page = Nebula.getService().getTopH5Page();
        if (page != null) {
            H5PageData data = page.getPageData();
            setPageInfo(data);
            boolean isH5app = H5Utils.getBoolean(page.getParams(), "isH5app", false);
            // A page without the isH5app param defaults to false and so is recorded as an offline
            // package.
            mTraceData.isOfflinePackage = !isH5app;
            // get userAgent
            try {
                // A null web view or settings throws here and lands in the catch, leaving the
                // previous user agent value.
                mTraceData.userAgent = page.getWebView().getSettings().getUserAgentString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public H5TraceData getCurTraceData() {
        return mTraceData;
    }

    private void setPageInfo(H5PageData data) {
        // Null page data leaves every metric field as it was.
        if (data == null) {
            return;
        }
        mTraceData.appId = data.getAppId();
        mTraceData.webViewType = data.getWebViewType();
        mTraceData.jsSize = data.getJsSize();
        mTraceData.cssSize = data.getCssSize();
        mTraceData.imgSize = data.getImgSize();
        mTraceData.otherSize = data.getOtherSize();
        mTraceData.htmlSize = data.getHtmlSize();
        mTraceData.pageSize = data.getPageSize();
        mTraceData.jsLoadNum = data.getJsLoadNum();
        mTraceData.cssLoadNum = data.getCssLoadNum();
        mTraceData.imgLoadNum = data.getImgLoadNum();
        mTraceData.otherLoadNum = data.getOtherLoadNum();
        mTraceData.requestLoadNum = data.getRequestLoadNum();
        mTraceData.sizeLimit60 = data.getSizeLimit60();
        mTraceData.sizeLoadLimit60 = data.getSizeLoadLimit60();
        mTraceData.sizeLimit200 = data.getSizeLimit200();
        mTraceData.sizeLoadLimit200 = data.getSizeLoadLimit200();
        mTraceData.imageSizeLimit60Urls = data.getImageSizeLimit60Urls();
        mTraceData.sizeLimit200Urls = data.getSizeLimit200Urls();
        mTraceData.num302 = data.getNum302();
        mTraceData.num304 = data.getNum304();
        mTraceData.num300 = data.getNum300();
        mTraceData.num404 = data.getNum404();
        mTraceData.num400 = data.getNum400();
        mTraceData.num500 = data.getNum500();
        mTraceData.num1000 = data.getNum1000();
    }

    public H5TraceManager updateTopPage(String url) {
        mTraceData.topPageUrl = url;
        return this;
    }
}
