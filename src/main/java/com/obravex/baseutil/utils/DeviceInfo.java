/*
 * Collects device details per instance: build model, brand and OS release, screen size in pixels,
 * an optional caller tag, and phone identifiers when READ_PHONE_STATE is granted. init builds a
 * new instance on each call, replacing the previous one. getInstance builds one lazily from
 * Platform.getContext() if init never ran. toString joins all of it.
 */
package com.obravex.baseutil.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obravex.baseutil.Platform;
import com.obravex.common.log.LiteLogger;

public class DeviceInfo {
    private static final String TAG = LiteLogger.tagOf(DeviceInfo.class);
    private static DeviceInfo instance = null;

    private String imei = null;
    private String imsi = null;
    private String model = null;
    private String brand = null;
    private String osVersion;
    private String operator;
    private int screenWidth;
    private int screenHeight;
    /**
     * Defaults to empty, but the constructor always overwrites it, so an instance made by
     * getInstance's lazy path holds null.
     */
    private String customTag = "";

    private DeviceInfo(Context context, String tag) {
        readBuildInfo(context);
        initScreenSize(context);
        setCustomTag(tag);
        refreshPhoneInfo(context);
    }

    private void setCustomTag(String tag) {
        customTag = tag;
    }

    private void initScreenSize(Context context) {
        // Read once from the current display metrics, so the values follow the orientation at
        // construction and aren't updated later.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float w = displayMetrics.widthPixels;
        float h = displayMetrics.heightPixels;
        setScreenSize(Math.round(w), Math.round(h));
    }

    @SuppressLint({"HardwareIds"})
    @RequiresPermission(android.Manifest.permission.READ_PHONE_STATE)
    public void refreshPhoneInfo(Context context) {
        // Without the permission nothing is read, and imei, imsi and operator keep their previous
        // values, which are null on a new instance.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            setImei(telephonyManager.getDeviceId());
            setImsi(telephonyManager.getSubscriberId());
            operator = telephonyManager.getNetworkOperatorName();
        }
    }

    private void readBuildInfo(Context context) {
        model = Build.MODEL;
        brand = Build.BRAND;
        osVersion = Build.VERSION.RELEASE;
    }

    /**
     * Throws IllegalArgumentException when init never ran and Platform has no context; the lazy
     * path passes a null tag.
     */
    public static DeviceInfo getInstance() {
        if (null == instance) {
            Context ctx = Platform.getContext();
            if (ctx == null) {
                throw new IllegalArgumentException("You should first init DeviceInfo in application first!");
            }
            init(ctx, null);
        }
        return instance;
    }

    public static void init(Context context, String tag) {
        instance = new DeviceInfo(context, tag);
    }

    private void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getCustomTag() {
        return customTag;
    }

    private void setImei(String imeiStr) {
        if (imeiStr != null) {
            // Pads with a fixed 15-digit string, then keeps the first 15 characters. A
            // 14-character id gains one digit, a 15-character id is unchanged and a longer one is
            // cut to 15. null stays null.
            imeiStr = (imeiStr + "123456789012345").substring(0, 15);
        }
        imei = imeiStr;
    }

    private void setImsi(String imsiStr) {
        if (imsiStr != null) {
            // Same 15-character normalization as setImei.
            imsiStr = (imsiStr + "123456789012345").substring(0, 15);
        }
        imsi = imsiStr;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public String toString() {
        // Unset fields print as "null", e.g. IMEI:null when the permission was missing.
        StringBuilder deviceInfoStringBuilder = new StringBuilder()
                .append("DeviceInfo:{")
                .append("Operator:").append(operator)
                .append(" Brand:").append(brand)
                .append(" Model:").append(model)
                .append(" OsVersion:").append(osVersion)
                .append(" IMEI:").append(imei)
                .append(" IMSI:").append(imsi)
                .append(" ScreenWidth:").append(screenWidth)
                .append(" ScreenHeight:").append(screenHeight)
                .append("}");
        return deviceInfoStringBuilder.toString();
    }

}
