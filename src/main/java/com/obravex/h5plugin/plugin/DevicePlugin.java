/*
 * Answers device queries from the page: client info, network type, one-shot shake detection and
 * vibration. getClientInfo replies at once, while getNetworkType builds its answer on an IO thread
 * and replies on the main thread. watchShake registers an accelerometer listener that, on the
 * first reading above the threshold, unregisters itself and answers the saved context with a null
 * result. The shakeListening flag makes register and unregister idempotent, and onRelease stops
 * listening when the plugin is released.
 */
package com.obravex.h5plugin.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebulacore.env.H5Environment;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.DeviceInfo;
import com.obravex.baseutil.utils.NetworkUtils;
import com.obravex.baseutil.utils.SchedulerUtils;

/**
 * Get device info.
 */
public class DevicePlugin extends H5SimplePlugin {

    /**
     * A reading beyond 19 on any axis counts as a shake; for example, x = -20.5 qualifies, while
     * the roughly 9.8 from gravity at rest does not.
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            boolean isShaking = Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19;
            if (!isShaking) {
                return;
            }
            // The listener is unregistered before replying, so later readings from the same shake
            // cannot send a second answer.
            unregisterShakeListener();
            if (pendingShakeContext != null) {
                pendingShakeContext.sendBridgeResult(null);
                pendingShakeContext = null;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Context of the latest watchShake call; a new call replaces it, so only the newest caller is
     * answered.
     */
    private H5BridgeContext pendingShakeContext;
    /**
     * Tracks registration so that a repeated register or unregister does nothing.
     */
    private boolean shakeListening;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("getClientInfo");
        filter.addAction("getNetworkType");
        filter.addAction("watchShake");
        filter.addAction("vibrate");
    }

    @Override
    public void onRelease() {
        unregisterShakeListener();
        pendingShakeContext = null;
        super.onRelease();
    }

    @Override
    public boolean interceptEvent(H5Event event, final H5BridgeContext context) {
        String action = event.getAction();
        if ("getClientInfo".equals(action)) {
            // The client fields are nested under "result" in the reply.
            JSONObject rseInfo = new JSONObject();
            JSONObject ext = new JSONObject();
            ext.put("client.version", Platform.getShortVersion());
            ext.put("os.name", "Android");
            ext.put("os.version", DeviceInfo.getInstance().getOsVersion());
            ext.put("device.id", DeviceInfo.getInstance().getCustomTag());
            rseInfo.put("result", ext);
            context.sendBridgeResult(rseInfo);
            return true;
        } else if ("getNetworkType".equals(action)) {
            // All the work, including the reachability probe, runs off the main thread; only the
            // reply is posted back to it.
            SchedulerUtils.runOnIoThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject res = new JSONObject();
                    fillNetworkInfo(res, H5Environment.getContext());
                    SchedulerUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            context.sendBridgeResult(res);
                        }
                    });
                }
            });
            return true;
        } else if ("watchShake".equals(action)) {
            // Unregistering first makes a repeated watchShake start a fresh registration instead
            // of keeping the old one.
            unregisterShakeListener();
            registerShakeListener();
            pendingShakeContext = context;
            return true;
        } else if ("vibrate".equals(action)) {
            vibrateDevice();
            return true;
        }
        return super.interceptEvent(event, context);
    }

    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) H5Environment.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 400 milliseconds.
            vibrator.vibrate(400);
        }
    }

    private void registerShakeListener() {
        if (shakeListening) {
            return;
        }
        SensorManager sensorManager = (SensorManager) H5Environment.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        shakeListening = true;
    }

    private void unregisterShakeListener() {
        if (!shakeListening) {
            return;
        }
        SensorManager sensorManager = (SensorManager) H5Environment.getContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(shakeListener);
        shakeListening = false;
    }

    /**
     * Fills is2G, is3G, is4G, isWifi, type and isOnline. Wi-Fi gives type "wifi", the three
     * cellular codes give "wwan", and an unknown code or no network gives "fail" with every flag
     * false. isOnline comes from a host reachability probe in every branch, so it can be true even
     * when type is "fail".
     */
    public static void fillNetworkInfo(JSONObject result, Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            int networkType = NetworkUtils.getNetworkType(context);
            // 10: wifi, 1: 2G, 2: 3G, 3: 4G
            switch (networkType) {
                case 10:
                    putNetworkFlags(result, false, false, false, true);
                    break;
                case 1:
                    putNetworkFlags(result, true, false, false, false);
                    break;
                case 2:
                    putNetworkFlags(result, false, true, false, false);
                    break;
                case 3:
                    putNetworkFlags(result, false, false, true, false);
                    break;
                default:
                    putNetworkFlags(result, false, false, false, false);
                    result.put("type", "fail");
                    result.put("isOnline", NetworkUtils.isHostReachable("www.alipay.com"));
                    // Returns early because type and isOnline are already set for unknown codes.
                    return;
            }
            result.put("isOnline", NetworkUtils.isHostReachable("www.alipay.com"));
            if (networkType == 10) {
                result.put("type", "wifi");
            } else {
                result.put("type", "wwan");
            }
        } else {
            result.put("isOnline", NetworkUtils.isHostReachable("www.alipay.com"));
            result.put("type", "fail");
            putNetworkFlags(result, false, false, false, false);
        }
    }

    private static void putNetworkFlags(JSONObject result, boolean is2G, boolean is3G, boolean is4G, boolean isWIFI) {
        result.put("is2G", is2G);
        result.put("is3G", is3G);
        result.put("is4G", is4G);
        result.put("isWifi", isWIFI);
    }
}
