// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.service): the local store of
// offline packages (apps by id and version). Preset packages and preset app lists are read into the
// store; nothing is fetched from a server.
package com.alipay.mobile.h5container.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5PreSetPkgInfo;
import com.alipay.mobile.nebula.appcenter.H5AppDBService;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class H5AppCenterService {
    private static final String TAG = "H5AppCenterService";
    private final H5AppDBService appDBService = new H5AppDBService();

    public H5AppDBService getAppDBService() {
        return appDBService;
    }

    /** Stores each preset package with the size read from its stream. */
    public void loadPresetApp(List<H5PreSetPkgInfo> list) {
        if (list == null) {
            return;
        }
        for (H5PreSetPkgInfo info : list) {
            AppInfo appInfo = new AppInfo(info.appId, info.version);
            appInfo.extra.put("preset", true);
            try {
                appInfo.extra.put("packageSize", readAll(info.inputStream).length);
            } catch (IOException e) {
                H5Log.e(TAG, "read preset package " + info.appId, e);
            }
            appDBService.saveAppInfo(appInfo);
        }
    }

    /**
     * Reads a JSON list of apps, either an array or an object whose "data" is one; each entry needs
     * "app_id" and "version" and is stored with all its fields.
     */
    public void loadPresetAppList(InputStream inputStream) {
        try {
            String text = new String(readAll(inputStream), "UTF-8").trim();
            JSONArray apps = text.startsWith("[") ? JSON.parseArray(text) : JSON.parseObject(text).getJSONArray("data");
            for (int i = 0; apps != null && i < apps.size(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.getString("app_id") != null && app.getString("version") != null) {
                    AppInfo appInfo = new AppInfo(app.getString("app_id"), app.getString("version"));
                    appInfo.extra.putAll(app);
                    appDBService.saveAppInfo(appInfo);
                }
            }
        } catch (Exception e) {
            H5Log.e(TAG, "read preset app list", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
