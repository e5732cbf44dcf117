/*
 * Base for use cases, typed by result P and input Q, that stores two optional thread providers and
 * turns each into a Scheduler on request. Subclasses implement interact to build the work and
 * execute to hand it to callers.
 */
package com.obravex.uiskeleton.interactor;

import android.support.annotation.Nullable;

import com.obravex.uiskeleton.executor.PostExecutionThread;
import com.obravex.uiskeleton.executor.UseCaseExecutionThread;

import io.reactivex.Scheduler;

public abstract class UseCase<P,Q> {

    private final PostExecutionThread postExecutionThread;
    private final UseCaseExecutionThread useCaseExecutionThread;

    public UseCase(@Nullable UseCaseExecutionThread useCaseExecutionThread, @Nullable PostExecutionThread postExecutionThread) {
        this.useCaseExecutionThread = useCaseExecutionThread;
        this.postExecutionThread = postExecutionThread;
    }

    @Nullable
    protected Scheduler getUseCaseExecutionThread() {
        // A null provider yields a null scheduler, which ObservableUseCase treats as no thread
        // switch.
        return useCaseExecutionThread == null ? null : useCaseExecutionThread.getScheduler();
    }

    @Nullable
    protected Scheduler getPostExecutionThread() {
        return postExecutionThread == null ? null : postExecutionThread.getScheduler();
    }

    protected abstract P interact(Q q);

    public abstract P execute(Q q);

}
