/*
 * Runs a Runnable once on an RxJava scheduler (main thread, io or computation), either now or
 * after a delay in milliseconds, and returns a Task handle that can cancel it. Each call creates
 * its own worker, which the wrapped runnable disposes when it finishes, so the handle reports
 * canceled after a normal run as well as after cancel. getThreadPool defers to H5ThreadUtils.
 */
package com.alibaba.obravex.h5container.utils;

import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class H5SchedulerUtils {

    private static class ScheduleTask implements Task {

        private Disposable delegate;

        ScheduleTask(Disposable delegate) {
            this.delegate = delegate;
        }
        @Override
        public void cancel() {
            // Disposing before the run starts drops the pending runnable; disposing after it has
            // finished has no further effect.
            if(delegate != null) {
                delegate.dispose();
            }
        }
        @Override
        public boolean isCanceled() {
            return delegate == null || delegate.isDisposed();
        }
    }

    public static boolean isInMainThread () {
        // True only on the thread owning the main Looper; a thread with no Looper gets null and so
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Task scheduleMain(Runnable runnable) {
        return scheduleRunnable(AndroidSchedulers.mainThread(), runnable);
    }

    public static Task scheduleMain(Runnable runnable, long delay) {
        return scheduleRunnable(AndroidSchedulers.mainThread(), runnable, delay);
    }

    public static Task scheduleIo(Runnable runnable) {
        return scheduleRunnable(Schedulers.io(), runnable);
    }

    public static Task scheduleIo(Runnable runnable, long delay) {
        return scheduleRunnable(Schedulers.io(), runnable, delay);
    }

    public static Task scheduleCompute(Runnable runnable) {
        return scheduleRunnable(Schedulers.computation(), runnable);
    }

    public static Task scheduleCompute(Runnable runnable, long delay) {
        return scheduleRunnable(Schedulers.computation(), runnable, delay);
    }

    public static Task scheduleRunnable(Scheduler scheduler, Runnable runnable) {
        Scheduler.Worker worker = scheduler.createWorker();
        // The finally disposes the worker even when the runnable throws, so each one-shot worker
        // is released.
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                worker.dispose();
            }
        });
        return new ScheduleTask(worker);
    }

    public static Task scheduleRunnable(Scheduler scheduler, Runnable runnable, long delay) {
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                worker.dispose();
            }
        }, delay, TimeUnit.MILLISECONDS);
        return new ScheduleTask(worker);

    }
    public interface Task {

        void cancel();

        boolean isCanceled();
    }


    /**
     * 代理到 H5ThreadUtils 实现
     */
    public static ExecutorService getThreadPool() {
        return  H5ThreadUtils.getThreadPool();
    }


}
