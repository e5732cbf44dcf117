/*
 * Builds RxJava2 lift operators that sit between a Retrofit stream and its subscriber. Each
 * upstream item of the converter's wrapper type F becomes a NetworkResponse, is checked, and is
 * unwrapped to content of mReturnType, which goes downstream as T. A failed response, missing
 * content and an upstream error each become a downstream error. Every outcome is reported to
 * mTracker with call.request(). Per-subscription state lives in the observers that apply()
 * creates, so one instance serves many calls.
 */
package com.alibaba.cloudmeeting.appbase.network.tracker;

import com.obravex.network.NetworkResponse;
import com.obravex.network.ResponseConverter;
import com.obravex.network.exception.NoContentException;

import io.reactivex.FlowableOperator;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOperator;
import io.reactivex.ObservableOperator;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOperator;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;

import okhttp3.Request;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Call;

final class ExRxJava2LiftOperator<F, T> {
    final ResponseConverter<F> mConverter;
    final ExResponseTracker mTracker;
    /**
     * The type handed to getContent, for example User for an Observable<User> method. The
     * unchecked cast to T relies on the content having this type.
     */
    final Type mReturnType;

    ExRxJava2LiftOperator(ResponseConverter<F> converter, ExResponseTracker tracker, Type returnType) {
        mConverter = converter;
        mTracker = tracker;
        mReturnType = returnType;
    }

    /**
     * Each apply() wraps one downstream Observer. The captured call is only read for request()
     * when reporting; it is never executed here.
     */
    public ObservableOperator<T, F> getObservableOperator(final Call call) {
        return new ObservableOperator<T, F>() {
            @Override
            public Observer<? super F> apply(final Observer<? super T> observer) {
                return new Observer<F>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is passed through unchanged, so disposing downstream
                        // reaches the upstream call directly.
                        observer.onSubscribe(d);
                    }

                    @Override
                    public void onNext(F value) {
                        // There are three outcomes. A successful response with content reports
                        // success, then emits the content. A successful response whose getContent
                        // returns null fails with NoContentException. An unsuccessful response
                        // fails with its own HTTP exception. For example, a wrapper marked
                        // successful but carrying no body for mReturnType ends as
                        // NoContentException, and the tracker receives that response.
                        NetworkResponse networkResponse = mConverter.convert(value);
                        if (networkResponse.isSuccessful()) {
                            Object content = networkResponse.getContent(mReturnType);
                            if (content == null) {
                                handleError(networkResponse, new NoContentException());
                            } else {
                                // Success is reported before the item is emitted, so an exception
                                // thrown downstream in onNext does not undo the report.
                                mTracker.onSuccess(call.request());
                                observer.onNext((T) content);
                            }
                        } else {
                            handleError(networkResponse,
                                    networkResponse.getHttpException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Upstream errors such as I/O or parse failures have no converted
                        // response, so the tracker receives null as the response.
                        handleError(null, e);
                    }

                    @Override
                    public void onComplete() {
                        // after an error was sent, the upstream's completion is not passed on
                        if (!errorSent) {
                            observer.onComplete();
                        }
                    }

                    // Set only by handleError and read only by onComplete. It stops a stream whose
                    // item was turned into an error from also completing, so downstream gets a
                    // single terminal event.
                    private boolean errorSent;

                    private void handleError(NetworkResponse response, Throwable error) {
                        errorSent = true;
                        // The subscriber is notified before the tracker, so the error reaches
                        // downstream even if the tracker call throws.
                        observer.onError(error);
                        Request request = call.request();
                        mTracker.onFailed(request, response, error);
                    }
                };
            }
        };
    }

    /**
     * Same logic as the Observable operator. The Subscription is passed through unchanged, so
     * downstream requests and cancellation go straight upstream.
     */
    public FlowableOperator<T, F> getFlowableOperator(final Call call) {
        return new FlowableOperator<T, F>() {
            @Override
            public Subscriber<? super F> apply(final Subscriber<? super T> subscriber) {
                return new Subscriber<F>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        subscriber.onSubscribe(s);
                    }

                    @Override
                    public void onNext(F value) {
                        NetworkResponse networkResponse = mConverter.convert(value);
                        if (networkResponse.isSuccessful()) {
                            Object content = networkResponse.getContent(mReturnType);
                            if (content != null) {
                                mTracker.onSuccess(call.request());
                                subscriber.onNext((T) content);
                            } else {
                                handleError(networkResponse, new NoContentException());
                            }
                        } else {
                            handleError(networkResponse,
                                    networkResponse.getHttpException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(null, e);
                    }

                    @Override
                    public void onComplete() {
                        // after an error was sent, the upstream's completion is not passed on
                        if (!errorSent) {
                            subscriber.onComplete();
                        }
                    }

                    // Suppresses onComplete after handleError has already sent an error
                    // downstream.
                    private boolean errorSent;

                    private void handleError(NetworkResponse response, Throwable error) {
                        errorSent = true;
                        subscriber.onError(error);
                        Request request = call.request();
                        mTracker.onFailed(request, response, error);
                    }
                };
            }
        };
    }

    /**
     * A Maybe signals only one of onSuccess, onError or onComplete, so no errorSent flag is needed
     * here.
     */
    public MaybeOperator<T, F> getMaybeOperator(final Call call) {
        return new MaybeOperator<T, F>() {
            @Override
            public MaybeObserver<? super F> apply(final MaybeObserver<? super T> observer) {
                return new MaybeObserver<F>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        observer.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(F value) {
                        NetworkResponse networkResponse = mConverter.convert(value);
                        if (networkResponse.isSuccessful()) {
                            Object content = networkResponse.getContent(mReturnType);
                            if (content != null) {
                                mTracker.onSuccess(call.request());
                                observer.onSuccess((T) content);
                            } else {
                                handleError(networkResponse, new NoContentException());
                            }
                        } else {
                            handleError(networkResponse,
                                    networkResponse.getHttpException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(null, e);
                    }

                    @Override
                    public void onComplete() {
                        // An empty Maybe completes without any call to the tracker.
                        observer.onComplete();
                    }

                    private void handleError(NetworkResponse response, Throwable error) {
                        observer.onError(error);
                        Request request = call.request();
                        mTracker.onFailed(request, response, error);
                    }
                };
            }
        };
    }

    /**
     * SingleObserver has no onComplete, so each item or upstream error leads to one downstream
     * signal and one tracker call.
     */
    public SingleOperator<T, F> getSingleOperator(final Call call) {
        return new SingleOperator<T, F>() {
            @Override
            public SingleObserver<? super F> apply(final SingleObserver<? super T> observer) {
                return new SingleObserver<F>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        observer.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(F value) {
                        NetworkResponse networkResponse = mConverter.convert(value);
                        if (networkResponse.isSuccessful()) {
                            Object content = networkResponse.getContent(mReturnType);
                            if (content != null) {
                                mTracker.onSuccess(call.request());
                                observer.onSuccess((T) content);
                            } else {
                                handleError(networkResponse, new NoContentException());
                            }
                        } else {
                            handleError(networkResponse,
                                    networkResponse.getHttpException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(null, e);
                    }

                    private void handleError(NetworkResponse response, Throwable error) {
                        // The error goes downstream first, then the tracker gets the request, the
                        // response (null for upstream errors) and the error.
                        observer.onError(error);
                        Request request = call.request();
                        mTracker.onFailed(request, response, error);
                    }
                };
            }
        };
    }
}
