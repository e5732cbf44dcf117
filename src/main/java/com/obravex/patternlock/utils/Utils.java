/*
 * Decides whether fingerprint authentication can be offered. The device needs API 23 or newer, a
 * FingerprintManager, the USE_FINGERPRINT permission, detected hardware and at least one enrolled
 * fingerprint. isFingerprintAvailable checks the API level and the manager, then delegates to
 * isFingerprintReady, which checks the permission before querying the hardware.
 */
package com.obravex.patternlock.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class Utils {

    /**
     * 是否可以指纹操作
     * 必须是android6.0以上且有指纹支持，且有至少一个指纹录入
     *
     * @param context 不能为空
     */
    public static boolean isFingerprintAvailable(@NonNull Context context) {
        // @NonNull is only an annotation, so null is also rejected here at runtime.
        if (context == null) {
            throw new IllegalArgumentException("context must be not-null");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                return isFingerprintReady(context, fingerprintManager);
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isFingerprintReady(@NonNull Context context, FingerprintManager fingerprintManager) {
        if (!hasPermission(context, android.Manifest.permission.USE_FINGERPRINT)) {
            return false;
        }
        try {
            // && skips the enrollment query when no hardware is detected.
            return fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            // Any exception from the manager calls is reported as not ready rather than thrown.
            return false;
        }
    }

    /**
     * 判断是否有权限
     *
     * @param context      不能为空
     * @param permissionId 权限
     * @return 是否已授权
     */
    public static boolean hasPermission(Context context, String permissionId) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not-null");
        }
        boolean result = false;
        try {
            // If the permission check throws, the result stays false, so failure reads as not
            // granted.
            result = ContextCompat.checkSelfPermission(context, permissionId) ==
                    PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignored) {
        }
        return result;
    }
}
