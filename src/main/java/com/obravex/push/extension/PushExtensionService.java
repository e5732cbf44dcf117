/*
 * Registers vendor push channels when PushServiceImpl calls register by reflection. The first
 * vendor call needs only the application. The second needs an app id and key read from the
 * manifest meta-data. Missing meta-data stops only the second call, and any exception in that part
 * is printed, not thrown.
 */
package com.obravex.push.extension;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushExtensionService {
    public static void register(Application application, boolean extensionEnabled){
        final String TAG = "PushExtensionService";
        Log.d(TAG, "start register" );
        // A false flag or a null application returns before either vendor call, after the start
        // message has been logged.
        if (!extensionEnabled || application == null){
            return;
        }
        // 初始化华为HMS推送
        HuaWeiRegister.a(application);
        // 初始化小米推送
        try {
            PackageManager packageManager = application.getPackageManager();
            // GET_META_DATA is needed here, or the metaData bundle read from ApplicationInfo is
            // null.
            Bundle metaData = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                Log.d(TAG, "register xiaomi channel failed as meta data empty");
                return;
            }
            Object xiaomiAppId = metaData.get("com.obravex.push.xiaomi.appid");
            Object xiaomiAppKey = metaData.get("com.obravex.push.xiaomi.appkey");
            // Both keys must be present. Their values go through toString, so meta-data stored as
            // numbers also works.
            if (xiaomiAppId == null || xiaomiAppKey == null) {
                Log.d(TAG, "register xiaomi channel failed as meta data empty");
                return;
            }
            MiPushRegistar.a(application, xiaomiAppId.toString(), xiaomiAppKey.toString());//第三个参数为待接入小米推送的业务APPKEY
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
