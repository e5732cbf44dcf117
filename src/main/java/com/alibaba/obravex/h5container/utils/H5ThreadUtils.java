/*
 * Holds an optional app-wide executor; getThreadPool returns it, or AsyncTask's shared
 * THREAD_POOL_EXECUTOR cast to ExecutorService when none has been set.
 */
package com.alibaba.obravex.h5container.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;

public class H5ThreadUtils {
    private static ExecutorService sExecutor;

    public static void setThreadPool(ExecutorService executor) {
        sExecutor = executor;
    }

    public static ExecutorService getThreadPool() {
        if(sExecutor == null) {
            return (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
        }
        return sExecutor;
    }

    private H5ThreadUtils(){}
}
