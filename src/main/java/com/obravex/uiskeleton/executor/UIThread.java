/*
 * Supplies the Android main thread scheduler, so observers of a use case run on the UI thread.
 */
package com.obravex.uiskeleton.executor;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UIThread implements PostExecutionThread {

    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
