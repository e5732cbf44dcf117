/*
 * Builds a stream of tagged results for one request from a cache source, a server source, or both,
 * chosen by the mode in the parameter. Subclasses supply the two raw observables, and interact
 * wraps each value in a Result whose source field records where it came from. In the combined
 * mode, a fresh MergedSource per subscription runs both sources on io threads. Server data there
 * suppresses later cache data, and errors arrive as failed Result items. Unlike ObservableUseCase,
 * no schedulers come from the base class.
 */
package com.obravex.uiskeleton.interactor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Callable;

public abstract class CacheParallelUseCase<R, P> extends UseCase<Observable<CacheParallelUseCase.Result<R>>, CacheParallelUseCase.Param<P>> {
    /**
     * Passes null providers, so UseCase's scheduler getters return null and the threading is set
     * inside interact instead.
     */
    public CacheParallelUseCase() {
        super(null, null);
    }

    /**
     * Carries the mode, expected to be one of the CacheMode constants, and the request handed
     * unchanged to getDataFromCache and getDataFromServer.
     */
    public static final class Param<P> {
        @CacheMode
        public int mode;
        public P request;

        public Param(int mode, P request) {
            this.mode = mode;
            this.request = request;
        }
    }

    @Override
    public Observable<Result<R>> execute(@NonNull Param<P> pParam) {
        // Returns interact's stream without adding observeOn, so results arrive on io threads
        // unless the caller switches threads.
        return interact(pParam);
    }


    @Override
    protected final Observable<Result<R>> interact(Param<P> param) {
        // Any mode other than the three CacheMode constants falls to the default branch and yields
        // an error observable.
        switch (param.mode) {
            case CacheMode.MODE_CACHE_ONLY: {
                Observable<R> observable = getDataFromCache(param.request);
                return observable == null ? newErrorObservable("you should implement cache observable before use") : observable.subscribeOn(Schedulers.io()).map(new Function<R, Result<R>>() {
                    @Override
                    public Result<R> apply(@NonNull R r) throws Exception {
                        // cache results are tagged with source 2
                        return new Result<>(r, 2);
                    }
                });
            }
            case CacheMode.MODE_BOTH_CACHE_SERVER: {
                // Both sources are built now, when interact is called, but neither is subscribed
                // until the deferred block runs.
                final Observable<R> cache = getDataFromCache(param.request);
                final Observable<R> server = getDataFromServer(param.request);
                if (cache == null || server == null) {
                    return newErrorObservable("you should implement cache or server observable before use");
                }
                // defer builds a new MergedSource for each subscriber, so its flags and pending
                // error are never shared between subscriptions.
                return Observable.defer(new Callable<ObservableSource<? extends Result<R>>>() {
                    @Override
                    public ObservableSource<? extends Result<R>> call() throws Exception {
                        Observable<Result<R>> resultCache = cache.map(new Function<R, Result<R>>() {
                            @Override
                            public Result<R> apply(@NonNull R r) throws Exception {
                                return new Result<R>(r, 2);
                            }
                        });
                        Observable<Result<R>> resultServer = server.map(new Function<R, Result<R>>() {
                            @Override
                            public Result<R> apply(@NonNull R r) throws Exception {
                                // Server results carry source 3, the MODE_SERVER_ONLY value, which
                                // lets observers tell them apart from cache results tagged 2.
                                return new Result<R>(r, CacheMode.MODE_SERVER_ONLY);
                            }
                        });
                        return new MergedSource<R>(resultCache, resultServer);
                    }
                });
            }
            case CacheMode.MODE_SERVER_ONLY: {
                Observable<R> observable = getDataFromServer(param.request);
                return observable == null ? newErrorObservable("you should implement server observable before use") : observable.subscribeOn(Schedulers.io()).map(new Function<R, Result<R>>() {
                    @Override
                    public Result<R> apply(@NonNull R r) throws Exception {
                        return new Result<>(r, CacheMode.MODE_SERVER_ONLY);
                    }
                });
            }
            default:
                return newErrorObservable("you should select a mode in CacheMode");
        }
    }

    /**
     * The error is raised only when something subscribes, as an IllegalArgumentException carrying
     * msg, and nothing is thrown from interact itself.
     */
    private Observable<Result<R>> newErrorObservable(final String msg) {
        return Observable.create(new ObservableOnSubscribe<Result<R>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<R>> emitter) throws Exception {
                emitter.onError(new IllegalArgumentException(msg));
            }
        });
    }

    /**
     * If this or getDataFromServer returns null, interact answers with an error observable for any
     * mode that needs that source.
     */
    protected abstract Observable<R> getDataFromCache(P param);

    protected abstract Observable<R> getDataFromServer(P param);


    /**
     * Groups the mode constants that Param.mode is annotated with; MODE_SERVER_ONLY is also the
     * source tag of server results.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface CacheMode {
        int MODE_CACHE_ONLY = 1;
        int MODE_BOTH_CACHE_SERVER = 4;
        int MODE_SERVER_ONLY = 3;
    }

    /**
     * Wraps one emission, which is either a value with failed false or an error with failed true
     * and a null value; source is the origin tag.
     */
    public static class Result<R> {
        public final int source;
        public R value;
        public Throwable error;
        public boolean failed;

        public Result(R r, int source) {
            this.value = r;
            this.error = null;
            this.source = source;
            failed = false;
        }

        public Result(Throwable throwable, int source) {
            this.error = throwable;
            this.source = source;
            value = null;
            failed = true;
        }

        public boolean isFailed() {
            return failed;
        }
    }

    /**
     * Gives the downstream observer one Disposable that collects the disposables of both inner
     * subscriptions, so disposing it cancels cache and server together.
     */
    private static class DisposableGroup implements Disposable {
        private CompositeDisposable disposables = new CompositeDisposable();

        void add(Disposable d) {
            if (d != null) {
                disposables.add(d);
            }
        }

        @Override
        public void dispose() {
            disposables.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposables.isDisposed();
        }
    }

    /**
     * Merges cache and server results under one lock. For example, cache A followed by server B
     * gives (A,2) then (B,3). If server B comes first, cacheActive turns false and a later cache A
     * is dropped, leaving only (B,3). A server error that arrives before any cache signal is
     * parked in pendingError and emitted right after the cache's first result.
     */
    private static final class MergedSource<R> implements ObservableSource<Result<R>> {
        public Observable<Result<R>> cacheSource, serverSource;
        /**
         * cacheActive turns false on the first server value; cacheDone turns true on the first
         * cache signal of either kind.
         */
        public volatile boolean cacheActive;
        private volatile boolean cacheDone;
        private DisposableGroup disposables = new DisposableGroup();
        /**
         * Read and written only while holding the lock on this MergedSource.
         */
        private Result<R> pendingError = null;

        public MergedSource(Observable<Result<R>> cacheSource, Observable<Result<R>> serverSource) {
            this.cacheSource = cacheSource;
            this.serverSource = serverSource;
            cacheDone = false;
            cacheActive = true;
        }

        @Override
        public void subscribe(final Observer<? super Result<R>> observer) {
            // The group reaches the observer before either source is subscribed, so a later
            // dispose also cancels subscriptions added afterwards.
            observer.onSubscribe(disposables);
            // Each source is observed on io threads, so its callbacks can race with the other
            // source's. Every callback that touches the observer synchronizes on this
            // MergedSource, which keeps onNext calls serial as the Observer contract requires.
            cacheSource.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Result<R>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(Result<R> rResult) {
                    onResult(rResult);
                }

                // Each cache value marks the cache as done and is forwarded only while no server
                // value has arrived. Any parked server error is flushed right after it.
                public void onResult(Result<R> rResult) {
                    synchronized (MergedSource.this) {
                        cacheDone = true;
                        if (cacheActive) {
                            observer.onNext(rResult);
                        }
                        if (pendingError != null) {
                            observer.onNext(pendingError);
                            pendingError = null;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    synchronized (MergedSource.this) {
                        cacheDone = true;
                        if (cacheActive) {
                            // A cache error becomes a failed Result tagged 2 instead of a call to
                            // observer.onError, so the server source can still deliver afterwards.
                            observer.onNext(new Result<R>(e, 2));
                            if (pendingError != null) {
                                observer.onNext(pendingError);
                                pendingError = null;
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
            serverSource.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Result<R>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(Result<R> rResult) {
                    onResult(rResult);
                }

                public void onResult(Result<R> rResult) {
                    synchronized (MergedSource.this) {
                        // Clearing the flag before forwarding means any later cache value is
                        // dropped, so cache data never follows server data.
                        cacheActive = false;
                        observer.onNext(rResult);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    synchronized (MergedSource.this) {
                        // If the cache has already signalled, the server error goes out at once;
                        // otherwise it is held so the cache result comes first. For example, if
                        // the server fails with E while the cache is loading and the cache then
                        // emits A, the observer sees (A,2) and then failed (E,3).
                        if (cacheDone) {
                            observer.onNext(new Result<R>(e, CacheMode.MODE_SERVER_ONLY));
                        } else {
                            pendingError = new Result<R>(e, CacheMode.MODE_SERVER_ONLY);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
