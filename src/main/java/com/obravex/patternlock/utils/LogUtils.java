/*
 * Tags are the prefix plus the simple class name, so FingerKey logs under "PatternLock.FingerKey".
 * Debug output is a one-way switch, and errors bypass it.
 */
package com.obravex.patternlock.utils;

import android.util.Log;

/**
 * Library logging: debug lines only after {@link #enableDebug()}, errors always.
 */
public class LogUtils {
    private static final String TAG_PREFIX = "PatternLock.";
    /**
     * Volatile so a call to enableDebug on one thread is seen by logging on other threads. Nothing
     * turns it off again.
     */
    private static volatile boolean debug = false;

    public static void enableDebug() {
        debug = true;
    }

    public static String makeTag(Class<?> clazz) {
        return TAG_PREFIX + clazz.getSimpleName();
    }

    public static String getTag(Class<?> clazz) {
        // Gives the same tag as makeTag.
        return makeTag(clazz);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        // Behaves exactly like error.
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
