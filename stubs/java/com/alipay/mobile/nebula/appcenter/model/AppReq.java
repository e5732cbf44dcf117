// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.appcenter.model): an offline-package
// update request; the app's provider fills in client, channel, environment and server url, the
// container the apps asked for (query, JSON of app id to version).
package com.alipay.mobile.nebula.appcenter.model;

public class AppReq {
    public String bundleid;
    public String channel;
    public String client;
    public String env;
    public String httpReqUrl;
    public String query;
}
