/*
 * Abstracts the scheduler on which a use case's work is subscribed and executed.
 */
package com.obravex.uiskeleton.executor;

import io.reactivex.Scheduler;

public interface UseCaseExecutionThread {
    Scheduler getScheduler();
}
