// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): what a page has loaded so
// far, counted from the WebView's callbacks. The WebView reports no sizes, so the size fields stay 0.
package com.alipay.mobile.h5container.api;

public class H5PageData {
    public String appId;
    public String webViewType = "SYSTEM_BUILD_IN";
    public long jsSize, cssSize, imgSize, otherSize, htmlSize, pageSize;
    public int jsLoadNum, cssLoadNum, imgLoadNum, otherLoadNum, requestLoadNum;
    public int sizeLimit60, sizeLoadLimit60, sizeLimit200, sizeLoadLimit200;
    public String imageSizeLimit60Urls = "", sizeLimit200Urls = "";
    public int num300, num302, num304, num400, num404, num500, num1000;

    /** Counts one loaded resource by the extension of its path. */
    public synchronized void countResource(String url) {
        String path = url == null ? "" : android.net.Uri.parse(url).getPath();
        path = path == null ? "" : path.toLowerCase();
        requestLoadNum++;
        if (path.endsWith(".js")) {
            jsLoadNum++;
        } else if (path.endsWith(".css")) {
            cssLoadNum++;
        } else if (path.matches(".*\\.(png|jpe?g|gif|webp|svg|ico|bmp)$")) {
            imgLoadNum++;
        } else {
            otherLoadNum++;
        }
    }

    /** Counts one HTTP status of a resource; 404 also counts as a 4xx. */
    public synchronized void countStatus(int status) {
        if (status == 302) num302++;
        else if (status == 304) num304++;
        else if (status >= 300 && status < 400) num300++;
        if (status == 404) num404++;
        if (status >= 400 && status < 500) num400++;
        else if (status >= 500 && status < 600) num500++;
        else if (status >= 1000) num1000++;
    }

    public String getAppId() { return appId; }
    public String getWebViewType() { return webViewType; }
    public long getJsSize() { return jsSize; }
    public long getCssSize() { return cssSize; }
    public long getImgSize() { return imgSize; }
    public long getOtherSize() { return otherSize; }
    public long getHtmlSize() { return htmlSize; }
    public long getPageSize() { return pageSize; }
    public int getJsLoadNum() { return jsLoadNum; }
    public int getCssLoadNum() { return cssLoadNum; }
    public int getImgLoadNum() { return imgLoadNum; }
    public int getOtherLoadNum() { return otherLoadNum; }
    public int getRequestLoadNum() { return requestLoadNum; }
    public int getSizeLimit60() { return sizeLimit60; }
    public int getSizeLoadLimit60() { return sizeLoadLimit60; }
    public int getSizeLimit200() { return sizeLimit200; }
    public int getSizeLoadLimit200() { return sizeLoadLimit200; }
    public String getImageSizeLimit60Urls() { return imageSizeLimit60Urls; }
    public String getSizeLimit200Urls() { return sizeLimit200Urls; }
    public int getNum300() { return num300; }
    public int getNum302() { return num302; }
    public int getNum304() { return num304; }
    public int getNum400() { return num400; }
    public int getNum404() { return num404; }
    public int getNum500() { return num500; }
    public int getNum1000() { return num1000; }
}
