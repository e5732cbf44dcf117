// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.appcenter.api): what an offline
// package update asks for; an empty or null app map means every app.
package com.alipay.mobile.nebula.appcenter.api;

import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;

import java.util.Map;

public class H5UpdateAppParam {
    private boolean downLoadAmr;
    private Map<String, String> appMap;
    private H5UpdateAppCallback updateCallback;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isDownLoadAmr() {
        return downLoadAmr;
    }

    public Map<String, String> getAppMap() {
        return appMap;
    }

    public H5UpdateAppCallback getUpdateCallback() {
        return updateCallback;
    }

    public static class Builder {
        private final H5UpdateAppParam param = new H5UpdateAppParam();

        public Builder setDownLoadAmr(boolean downLoadAmr) {
            param.downLoadAmr = downLoadAmr;
            return this;
        }

        public Builder setAppMap(Map<String, String> appMap) {
            param.appMap = appMap;
            return this;
        }

        public Builder setUpdateCallback(H5UpdateAppCallback callback) {
            param.updateCallback = callback;
            return this;
        }

        public H5UpdateAppParam build() {
            return param;
        }
    }
}
