/*
 * Wraps Retrofit's RxJava2 call adapter so that each Observable, Flowable, Maybe or Single it
 * builds gets a lift operator placed before the subscriber. get() asks the base factory first and
 * proxies only the parameterized types that factory accepts. The proxy reports the converter's
 * wrapper type to Retrofit as the body type. ExRxJava2LiftOperator then unwraps each wrapper into
 * the declared element type and reports success or failure to the tracker. The static create
 * methods only choose the tracker and how the base factory runs calls.
 */
package com.alibaba.cloudmeeting.appbase.network.tracker;

import com.obravex.network.ResponseConverter;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络监控CallAdapter，对RxJava2的CallAdapter进行了AOP <br>
 * 实现了通过于Observer之前插入网络标处操作
 */
public class ExMonitorRxJava2ProxyAdapterFactory<R> extends CallAdapter.Factory {

    private final CallAdapter.Factory mBaseFactory;
    private final ResponseConverter<R> mConverter;
    private final ExResponseTracker mTracker;

    /**
     * Uses the default ExOpResponseTracker and a base factory that runs the call synchronously on
     * the subscribing thread.
     */
    public static <R> ExMonitorRxJava2ProxyAdapterFactory create(ResponseConverter<R> converter) {
        return new ExMonitorRxJava2ProxyAdapterFactory(converter,
                new ExOpResponseTracker(), RxJava2CallAdapterFactory.create());
    }

    public static <R> ExMonitorRxJava2ProxyAdapterFactory create(ResponseConverter<R> converter,
            ExResponseTracker tracker) {
        return new ExMonitorRxJava2ProxyAdapterFactory(converter, tracker,
                RxJava2CallAdapterFactory.create());
    }

    /**
     * When async is true, createAsync enqueues the call on OkHttp's dispatcher. When it is false,
     * this behaves like the one-argument create.
     */
    public static <R> ExMonitorRxJava2ProxyAdapterFactory create(ResponseConverter<R> converter,
            boolean async) {
        return new ExMonitorRxJava2ProxyAdapterFactory<R>(converter, new ExOpResponseTracker(),
                async ? RxJava2CallAdapterFactory.createAsync() : RxJava2CallAdapterFactory.create());
    }

    public static <R> ExMonitorRxJava2ProxyAdapterFactory create(ResponseConverter<R> converter,
            ExResponseTracker tracker, boolean async) {
        return new ExMonitorRxJava2ProxyAdapterFactory<R>(converter, tracker,
                async ? RxJava2CallAdapterFactory.createAsync() : RxJava2CallAdapterFactory.create());
    }

    /**
     * The base adapter subscribes on the given scheduler, and tracking works the same as in the
     * other overloads.
     */
    public static <R> ExMonitorRxJava2ProxyAdapterFactory createWithScheduler(
            ResponseConverter<R> converter, Scheduler scheduler) {
        return new ExMonitorRxJava2ProxyAdapterFactory(converter,
                new ExOpResponseTracker(), RxJava2CallAdapterFactory.createWithScheduler(scheduler));
    }

    public static <R> ExMonitorRxJava2ProxyAdapterFactory createWithScheduler(
            ResponseConverter<R> converter, ExResponseTracker tracker, Scheduler scheduler) {
        return new ExMonitorRxJava2ProxyAdapterFactory(converter, tracker,
                RxJava2CallAdapterFactory.createWithScheduler(scheduler));
    }

    private ExMonitorRxJava2ProxyAdapterFactory(
            ResponseConverter<R> converter, ExResponseTracker tracker,
            CallAdapter.Factory factory) {
        mBaseFactory = factory;
        mTracker = tracker;
        mConverter = converter;
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A null here means the RxJava2 factory cannot handle this return type, and returning null
        // lets Retrofit try its next factory.
        CallAdapter<?, ?> baseCallAdapter = mBaseFactory.get(type, annotations, retrofit);
        if (baseCallAdapter == null) {
            return null;
        }
        // Types without type arguments, such as Completable, have no element type to unwrap, so
        // they get the base adapter as it is, without tracking.
        if (!(type instanceof ParameterizedType)) {
            return baseCallAdapter;
        }
        // The first type argument is the declared element type, for example User for
        // Observable<User>. The operator reads the response content as this type.
        Type returnType = getParameterUpperBound(0, (ParameterizedType) type);
        return new CallAdapterProxy(mConverter, mTracker, baseCallAdapter, returnType);
    }

    /**
     * One proxy is built per return type. The operator holds only final fields, so it is created
     * once here and reused for every call this proxy adapts.
     */
    private static final class CallAdapterProxy<R> implements CallAdapter<R, Object> {

        private final CallAdapter mBaseCallAdapter;
        private final ResponseConverter<R> mConverter;
        private final ExRxJava2LiftOperator<R, ?> mOperator;
        private final Type mType;

        CallAdapterProxy(ResponseConverter<R> converter, ExResponseTracker tracker,
                CallAdapter baseCallAdapter, Type type) {
            mConverter = converter;
            mBaseCallAdapter = baseCallAdapter;
            mType = type;
            mOperator = new ExRxJava2LiftOperator<R, Object>(converter, tracker, mType);
        }

        @Override
        public Type responseType() {
            // Retrofit deserializes the body into the converter's wrapper type rather than the
            // declared element type, and the lift operator extracts the element later.
            return mConverter.getResponseType();
        }

        /**
         * 通过操作符{@link #mOperator}进行AOP
         */
        @Override
        public Object adapt(Call<R> call) {
            // The stream is lifted per call so the operator can reach this call's request when
            // reporting. Any type other than the four below is returned unchanged, without
            // tracking.
            Object rxJava = mBaseCallAdapter.adapt(call);
            if (rxJava instanceof Observable) {
                return ((Observable) rxJava).lift(mOperator.getObservableOperator(call));

            } else if (rxJava instanceof Flowable) {
                return ((Flowable) rxJava).lift(mOperator.getFlowableOperator(call));

            } else if (rxJava instanceof Maybe) {
                return ((Maybe) rxJava).lift(mOperator.getMaybeOperator(call));

            } else if (rxJava instanceof Single) {
                return ((Single) rxJava).lift(mOperator.getSingleOperator(call));
            }
            return rxJava;
        }
    }
}
