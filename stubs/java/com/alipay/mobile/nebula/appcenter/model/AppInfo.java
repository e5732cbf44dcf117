// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.appcenter.model): one offline app by
// id and version, with whatever else is known about it.
package com.alipay.mobile.nebula.appcenter.model;

import com.alibaba.fastjson.JSONObject;

public class AppInfo {
    public final String app_id;
    public final String version;
    public final JSONObject extra = new JSONObject();

    public AppInfo(String appId, String version) {
        this.app_id = appId;
        this.version = version;
    }

    @Override
    public String toString() {
        return "AppInfo{app_id=" + app_id + ", version=" + version + ", extra=" + extra.toJSONString() + "}";
    }
}
