/*
 * Base for use cases whose interact builds an Observable. execute applies the execution scheduler
 * with subscribeOn and the post-execution scheduler with observeOn, and skips either one that
 * resolves to null.
 */
package com.obravex.uiskeleton.interactor;

import com.obravex.uiskeleton.executor.PostExecutionThread;
import com.obravex.uiskeleton.executor.UseCaseExecutionThread;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public abstract class ObservableUseCase<R,Q> extends UseCase<Observable,Q> {
    public ObservableUseCase(UseCaseExecutionThread useCaseExecutionThread, PostExecutionThread postExecutionThread) {
        super(useCaseExecutionThread, postExecutionThread);
    }

    @Override
    protected abstract Observable<R> interact(Q q);

    @Override
    public Observable<R> execute(Q q) {
        // interact runs once per execute call, and both schedulers are looked up again on each
        // call from the providers given to the constructor.
        Observable<R> observable = interact(q);
        Scheduler postScheduler = getPostExecutionThread();
        Scheduler executeScheduler = getUseCaseExecutionThread();
        if (executeScheduler != null) {
            observable = observable.subscribeOn(executeScheduler);
        }
        if (postScheduler != null) {
            observable = observable.observeOn(postScheduler);
        }
        return observable;
    }
}
