/*
 * Turns monitor logger calls into flat string maps and hands them to a monitor client. The event
 * overloads all end in event(module, point, Map), which serializes the params to JSON and writes
 * at "info" level, while the fail overloads write at "error" level with a code and message.
 * writeLog adds a timestamp, build id, user and tenant data when a user service is registered,
 * environment, device and version fields. Nothing is written until updateMonitorClient has
 * supplied a non-null client.
 */
package com.alibaba.cloudmeeting.sls;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.BuildConfig;
import com.alibaba.cloudmeeting.utils.AppConfigs;
import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.MonitorDataModel;
import com.obravex.common.track.MonitorLogger;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.thanosapiservice.user.ThanosUserInfo;
import com.ta.utdid2.device.UTUtdid;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SlsMonitorAdapter implements MonitorLogger.MonitorLoggerAdapter {

    /**
     * Computed once per adapter instance and reused for every record.
     */
    private final String mOsVersion = String.valueOf(Build.VERSION.SDK_INT);
    private final String mIsOverSea = String.valueOf(AppConfigs.isOverSea());
    private final String mEnv;

    public SlsMonitorAdapter(String env) {
        mEnv = env;
        // Millisecond pattern with a fixed English locale, so the time text does not follow the
        // device's locale settings.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    }

    /**
     * Stored only so getDataModel can return it; writeLog does not read it.
     */
    MonitorDataModel mMonitorDataModel;
    MonitorLogger.MonitorClient mMonitorClient;

    @Override
    public MonitorLogger.MonitorLoggerAdapter updateDataModel(MonitorDataModel model) {
        mMonitorDataModel = model;
        return this;
    }

    @Override
    public MonitorLogger.MonitorLoggerAdapter updateMonitorClient(MonitorLogger.MonitorClient client) {
        mMonitorClient = client;
        return this;
    }

    boolean mOpenTLog = false;

    @Override
    public void openLog() {
        mOpenTLog = true;
    }

    @Override
    public MonitorDataModel getDataModel() {
        return mMonitorDataModel;
    }

    @Override
    public void event(String module, String monitorPoint) {
        // Passing null params means the record carries no LogContent field at all.
        event(module, monitorPoint, null);
    }

    @Override
    public void event(String module, String monitorPoint, String key, String value) {
        // If the key or the value is empty the map stays empty, and the params overload serializes
        // it as "{}", so LogContent is present but holds no pairs.
        Map<String, String> maps = new HashMap<>();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            maps.put(key, value);
        }
        event(module, monitorPoint, maps);
    }

    @Override
    public void event(String module, String monitorPoint, Map<String, String> params) {
        String contentValue = null;
        if (params != null) {
            // JSON text of the params becomes the LogContent value, for example {"k":"v"}.
            contentValue = JSON.toJSONString(params);
        }
        writeEventLog(module, monitorPoint, contentValue);
    }

    @Override
    public void fail(String module, String monitorPoint, String failCode, String failMsg, String key, String value) {
        Map<String, String> maps = new HashMap<>();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            maps.put(key, value);
        }
        fail(module, monitorPoint, failCode, failMsg, maps);
    }

    @Override
    public void fail(String module, String monitorPoint, String failCode, String failMsg, Map<String, String> maps) {
        String contentValue = null;
        if (maps != null) {
            contentValue = JSON.toJSONString(maps);
        }
        writeLog("error", module, monitorPoint, failCode, failMsg, contentValue);
    }


    private void writeEventLog(String module, String monitorPoint, String contentValue) {
        // Empty code and message make writeLog omit the ErrorCode and ErrorMsg fields for info
        // records.
        writeLog("info", module, monitorPoint, "", "", contentValue);
    }

    private String mDeviceId;

    /**
     * The device id is fetched lazily on the first write and cached; if the lookup returns null it
     * is fetched again on the next write.
     */
    private String checkDeviceId() {
        if (mDeviceId == null) {
            mDeviceId = UTUtdid.instance(Platform.getContext()).getValue();
        }
        return mDeviceId;
    }

    SimpleDateFormat dateFormat ;

    private void writeLog(String level, String module, String monitorPoint, String failCode, String failMsg, String contentValue) {

        if (mMonitorClient != null) {
            Map<String, String> maps = new HashMap<>();
            // Current wall-clock time, for example "2024-01-02 03:04:05.678" in the pattern set by
            // the constructor.
            maps.put("time", dateFormat.format(System.currentTimeMillis()));
            maps.put("Build", BuildConfig.buildId);
            if (module != null) {
                maps.put("Module", module);
            }
            if (monitorPoint != null) {
                maps.put("MonitorPoint", monitorPoint);
            }
            // Both fields are added when either one is non-empty, so one of them may be stored as
            // empty or null.
            if (!TextUtils.isEmpty(failCode) || !TextUtils.isEmpty(failMsg)) {
                maps.put("ErrorCode", failCode);
                maps.put("ErrorMsg", failMsg);
            }

            maps.put("level", level);

            // The user service is looked up on every write; when it is absent, the account,
            // tenant, UMID and company fields are all left out.
            final IUserService uc = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
            if (uc != null) {
                maps.put("Account", uc.getUserAccount());
                maps.put("TenantCode", uc.getTenantCode());
                maps.put("UMID", uc.getUMID());
                ThanosUserInfo userInfo = uc.getUserInfo();
                // Company fields are added only when user info exists, even if the account fields
                // above were set.
                if (userInfo != null) {
                    maps.put("CompanyCode", userInfo.companyId);
                    maps.put("CompanyName", userInfo.companyName);
                }
            }
            maps.put("Env", mEnv);
            maps.put("IsOverSea", mIsOverSea);
            maps.put("OsType", "Android");

            maps.put("DeviceUUID", checkDeviceId());

            maps.put("SystemVersion", mOsVersion);
            maps.put("ClientVersion", Platform.getShortVersion());

            if (contentValue != null) {
                maps.put("LogContent", contentValue);
            }

            // The module is passed again as the first argument; the other arguments are null and
            // every field travels in the map.
            mMonitorClient.writeLog(module, null, maps, null);
        }
    }
}
