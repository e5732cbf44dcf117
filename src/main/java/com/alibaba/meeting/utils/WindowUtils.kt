/*
 * Reads the default display's rotation through the window service of the app-wide context and maps
 * the Surface rotation constants to degrees.
 */
package com.alibaba.meeting.utils

import android.content.Context
import android.view.Surface
import android.view.WindowManager
import com.obravex.baseutil.Platform

/**
 * Rotation of the default display in degrees: 0 (portrait), 90, 180 or 270.
 */
fun getWindowDisplayOrientation(): Int {
    val windowManager = Platform.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    return when (windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }
}
