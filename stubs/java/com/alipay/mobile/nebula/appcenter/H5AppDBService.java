// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.appcenter): the app center's store of
// app infos by id and version, kept in memory.
package com.alipay.mobile.nebula.appcenter;

import com.alipay.mobile.nebula.appcenter.model.AppInfo;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class H5AppDBService {
    private final Map<String, TreeMap<String, AppInfo>> apps = new ConcurrentHashMap<>();

    public synchronized void saveAppInfo(AppInfo info) {
        TreeMap<String, AppInfo> versions = apps.get(info.app_id);
        if (versions == null) {
            versions = new TreeMap<>(H5AppDBService::compareVersion);
            apps.put(info.app_id, versions);
        }
        versions.put(info.version, info);
    }

    /** The highest stored version of the app, or null when none is stored. */
    public synchronized String getHighestAppVersion(String appId) {
        TreeMap<String, AppInfo> versions = apps.get(appId);
        return versions == null || versions.isEmpty() ? null : versions.lastKey();
    }

    public synchronized AppInfo getAppInfo(String appId, String version) {
        TreeMap<String, AppInfo> versions = apps.get(appId);
        return versions == null || version == null ? null : versions.get(version);
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
