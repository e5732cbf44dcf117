// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): an offline package
// shipped with the app, handed to the app center by id and version.
package com.alipay.mobile.h5container.api;

import java.io.InputStream;

public class H5PreSetPkgInfo {
    public final String appId;
    public final String version;
    public final InputStream inputStream;
    public final boolean isTinyApp;

    public H5PreSetPkgInfo(String appId, String version, InputStream inputStream, boolean isTinyApp) {
        this.appId = appId;
        this.version = version;
        this.inputStream = inputStream;
        this.isTinyApp = isTinyApp;
    }
}
