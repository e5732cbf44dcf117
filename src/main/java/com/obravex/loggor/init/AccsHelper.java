/*
 * Starts the ACCS client: it maps env to a config environment, sets it, builds a client config
 * with the app key and the tag "default", and initializes the client. It then binds app "default"
 * with a receiver that logs each callback and resolves service ids through SERVICE_MAP. It returns
 * the tag that init gives back, or null if init or bind throws.
 */
package com.obravex.loggor.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.IAppReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * @description : ACCS初始化工具类
 */
class AccsHelper {

    private static final String TAG = "a";

    /**
     * Maps ACCS service ids to callback service class names; getService and getAllServices both
     * read it.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<String, String>() {
        {
            put("accs", "com.taobao.taobao.CallbackService");
            put("accs-console", "com.taobao.taobao.CallbackService");
            put("agooSend", "org.android.agoo.accs.AgooService");
            put("agooAck", "org.android.agoo.accs.AgooService");
            put("agooTokenReport", "org.android.agoo.accs.AgooService");
        }
    };

    /**
     * env 1 and 2 pass through, and any other value, such as 0 or -1, becomes 0.
     */
    public static String initAccs(Context context, String appKey, int env) {
        String result = null;

        int envResult = 0;

        switch (env) {
            case 1:
                envResult = 1;
                break;
            case 2:
                envResult = 2;
                break;
            default:
                break;
        }

        // The app key is written to the debug log.
        Log.d(TAG, "initAccs->result:" + envResult);
        Log.d(TAG, "initAccs->appKey:" + appKey);
        //设置Acss环境
        ACCSClient.setEnvironment(context, envResult);
        //构建AccsClientConfig
        AccsClientConfig.Builder builder = new AccsClientConfig.Builder()
                .setAppKey(appKey)
                .setConfigEnv(envResult)
                .setTag("default");
        // Only init and bind are guarded; an exception from setEnvironment above propagates to the
        // caller, whose RuntimeException handler clears its init flag.
        try {
            //初始化Accs
            result = ACCSClient.init(context, builder.build());
            // The client is looked up by the tag that init just returned.
            ACCSClient.getAccsClient(result).bindApp("default", new IAppReceiver() {
                @Override
                public void onData(String userId, String dataId, byte[] data) {
                    // Only the ids are logged; the data bytes are not read.
                    Log.d(TAG, String.format("onData, useId: %s, dataId: %s", userId, dataId));
                }

                @Override
                public void onBindApp(int code) {
                    Log.d(TAG, String.format("onBindApp, errCode: %d", code));
                }

                @Override
                public void onUnbindApp(int code) {
                    Log.d(TAG, String.format("onUnbindApp, errCode: %d", code));
                }

                @Override
                public void onBindUser(String userId, int code) {
                    Log.d(TAG, String.format("onBindUser, userId: %s, errCode: %d",
                            userId, code));
                }

                @Override
                public void onUnbindUser(int code) {
                    Log.d(TAG, String.format("onUnbindUser, errCode: %d", code));
                }

                @Override
                public void onSendData(String dataId, int code) {
                    Log.d(TAG, String.format("onSendData, dataId: %s, errCode: %d", dataId, code));
                }

                @Override
                public String getService(String service) {
                    // An unknown id makes get return null, so the method returns "" rather than
                    // null.
                    String serviceName = SERVICE_MAP.get(service);
                    if (!TextUtils.isEmpty(serviceName)) {
                        Log.d(TAG, "Service|" + serviceName);
                        return serviceName;
                    } else {
                        return "";
                    }
                }

                @Override
                public Map<String, String> getAllServices() {
                    Log.d(TAG, String.format("getAllServices, mServices: %s", SERVICE_MAP.size()));
                    // Returns the shared static map itself.
                    return SERVICE_MAP;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }
}
