// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.util): typed reads of event
// parameters, the main thread, and the container's services and providers.
package com.alipay.mobile.nebula.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.env.H5Environment;

public class H5Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String getString(JSONObject param, String key) {
        return getString(param, key, "");
    }

    /** The value as text; the default when the parameters lack the key or hold null for it. */
    public static String getString(JSONObject param, String key, String defaultValue) {
        Object value = param == null ? null : param.get(key);
        return value == null ? defaultValue : param.getString(key);
    }

    public static int getInt(JSONObject param, String key) {
        return getInt(param, key, 0);
    }

    /** A number, or text holding one; the default for anything else. */
    public static int getInt(JSONObject param, String key, int defaultValue) {
        Object value = param == null ? null : param.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value instanceof String ? (int) Double.parseDouble((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject param, String key, boolean defaultValue) {
        Object value = param == null ? null : param.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public static boolean getBoolean(Bundle param, String key, boolean defaultValue) {
        Object value = param == null ? null : param.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject param, String key, JSONArray defaultValue) {
        try {
            JSONArray value = param == null ? null : param.getJSONArray(key);
            return value == null ? defaultValue : value;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /** The container service registered under the interface's class name, or null. */
    public static Object findServiceByInterface(String className) {
        return Nebula.findService(className);
    }

    public static Object getProvider(String name) {
        return Nebula.getService().getProviderManager().getProvider(name);
    }

    public static Context getContext() {
        return H5Environment.getContext();
    }

    public static Resources getNebulaResources() {
        return getContext().getResources();
    }
}
