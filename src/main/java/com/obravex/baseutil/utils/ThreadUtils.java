/*
 * Hands out an ExecutorService, falling back to AsyncTask's shared thread pool whenever the static
 * executor field is null.
 */
package com.obravex.baseutil.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;

public class ThreadUtils {
    private static ExecutorService executor;

    public static ExecutorService getExecutor() {
        return executor == null ? (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR : executor;
    }
}
