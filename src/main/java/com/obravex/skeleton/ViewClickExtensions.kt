/*
 * Gives views a throttled click listener. observeClick and observeViewClick use the 500 ms
 * default, and observeClickOn is the name Java callers see.
 */
package com.obravex.skeleton

import android.os.SystemClock
import android.view.View

private const val CLICK_INTERVAL_MILLIS = 500L

/**
 * Click listener that drops taps coming within [interval] ms of the last accepted one.
 */
fun View.setThrottleClickListener(interval: Long = CLICK_INTERVAL_MILLIS, action: () -> Unit) {
    // Each listener gets its own time, where 0 means no tap yet. With interval 500, taps at 1000,
    // 1300 and 1600 ms run the first and third.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            lastClickTime = now
            action()
        }
    }
}

fun View.observeClick(action: () -> Unit) = setThrottleClickListener(action = action)

@JvmName("observeClickOn")
fun observeClick(view: View, action: () -> Unit) = view.observeClick(action)

fun View.observeViewClick(action: () -> Unit) = observeClick(action)
