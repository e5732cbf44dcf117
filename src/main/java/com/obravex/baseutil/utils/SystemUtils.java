/*
 * Reads Android system properties by reflection and uses two of them to classify the device.
 */
package com.obravex.baseutil.utils;

import android.text.TextUtils;

import com.obravex.common.log.Logger;

import java.lang.reflect.Method;

public class SystemUtils {
    public static String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The method is static, so invoke takes a null receiver; any failure is logged and
            // leaves "" as the result.
            value = (String) get.invoke(null, key);
        } catch (Exception e) {
            Logger.errorThrowable("silo-core", "SystemUtils", "get() ERROR!!! Exception!", e);
        }
        return value;
    }

    public static boolean isYunosDevice() {
        // True when either property is non-empty; a failed read counts as absent.
        return !TextUtils.isEmpty(getSystemProperty("ro.yunos.product.chip")) ||
                !TextUtils.isEmpty(getSystemProperty("ro.yunos.hardware"));
    }
}
