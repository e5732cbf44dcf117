package com.alibaba.live.anchor.utils

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

fun makeWindowFullScreen(window: Window) {
    // clear FLAG_TRANSLUCENT_STATUS flag:
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

    // set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to be able to change colors:
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    // The system ignores statusBarColor and navigationBarColor unless
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so this comes before the colours.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    // finally change the color (make it transparent)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
