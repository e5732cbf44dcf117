// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): receives what pages do
// (page started, finished, failed, JS API called) as app log events.
package com.alipay.mobile.nebula.provider;

public interface H5AppLogProvider {
    void log(String event, String appId, String url, String detail);
}
