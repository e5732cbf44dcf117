/*
 * Supplies RxJava's io scheduler as the thread on which use case work runs.
 */
package com.obravex.uiskeleton.executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class BackgroudThread implements UseCaseExecutionThread {
    @Override
    public Scheduler getScheduler() {
        return Schedulers.io();
    }
}
