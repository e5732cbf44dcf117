/*
 * Holds one snapshot of trace state for the top H5 page: a list of trace strings plus page
 * identity, resource sizes, load counts and per-status response counts. isEmpty looks only at the
 * trace list, and clear resets just the list and the identity fields, leaving every size and count
 * untouched.
 */
package com.alibaba.obravex.h5container.trace;

import java.io.Serializable;
import java.util.LinkedList;

public class H5TraceData implements Serializable {
    /**
     * Final so the same list instance survives clear; it is emptied in place rather than replaced.
     */
    public final LinkedList<String> stackTrace = new LinkedList<>();
    public String appId;
    public String topPageUrl;
    public String userAgent;
    public boolean isOfflinePackage;
    public String webViewType;
    public long jsSize;
    public long cssSize;
    public long imgSize;
    public long otherSize;
    public long htmlSize;
    public long pageSize;
    public int jsLoadNum;
    public int cssLoadNum;
    public int imgLoadNum;
    public int otherLoadNum;
    public int requestLoadNum;
    public int sizeLimit60;
    public int sizeLoadLimit60;
    public int sizeLimit200;
    public int sizeLoadLimit200;
    public String imageSizeLimit60Urls;
    public String sizeLimit200Urls;
    public int num302;
    public int num304;
    public int num300;
    public int num404;
    public int num400;
    public int num500;
    public int num1000;

    public boolean isEmpty() {
        return stackTrace.isEmpty();
    }

    public void clear() {
        appId = null;
        stackTrace.clear();
        topPageUrl = null;
        userAgent = null;
        isOfflinePackage = false;
        webViewType = null;
    }
}
