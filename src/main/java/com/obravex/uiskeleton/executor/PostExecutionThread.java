/*
 * Abstracts the scheduler on which a use case delivers its results to subscribers.
 */
package com.obravex.uiskeleton.executor;

import io.reactivex.Scheduler;

public interface PostExecutionThread {
    Scheduler getScheduler();
}
