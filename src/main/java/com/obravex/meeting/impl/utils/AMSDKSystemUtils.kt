package com.obravex.meeting.impl.utils

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

internal object AMSDKSystemUtils {

    /**
     * True when the app is debuggable. Debug builds get strict config checks and the media
     * library's own logger. A null context counts as a release build.
     */
    @JvmStatic
    fun hasApplicationFlags(context: Context?): Boolean {
        val info = context?.applicationInfo ?: return false
        return (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    @JvmStatic
    fun hasCameraPermission(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
}
