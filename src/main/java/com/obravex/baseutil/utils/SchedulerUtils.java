/*
 * Runs a Runnable once on an RxJava scheduler (main, io or computation) and returns a Task that
 * can cancel it. Each call creates its own Worker and schedules one wrapped run that disposes the
 * worker when the Runnable returns or throws. The same worker is wrapped in a DisposableTask, so
 * cancel and the run's own cleanup act on one Disposable.
 */
package com.obravex.baseutil.utils;

import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SchedulerUtils {

    /**
     * 判断是否是主线程
     *
     * @return 是否为主线程
     */
    public static boolean isMainThread() {
        // True only when the calling thread's Looper is the main Looper; a thread with no Looper
        // gets null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 运行在主线程
     *
     * @param r Runnable
     * @return 返回定时任务
     */
    public static Task runOnMainThread(final Runnable r) {
        return schedule(AndroidSchedulers.mainThread(), r);
    }

    /**
     * 运行延时主线程任务
     *
     * @param r     Runnable
     * @param delay 延时时间
     * @return 返回定时任务
     */
    public static Task runOnMainThreadDelayed(final Runnable r, long delay) {
        return scheduleDelayed(AndroidSchedulers.mainThread(), r, delay);
    }

    /**
     * 运行在Io线程
     *
     * @param r Runnable
     * @return 返回定时任务
     */
    public static Task runOnIoThread(final Runnable r) {
        return schedule(Schedulers.io(), r);
    }

    /**
     * 运行在计算线程
     *
     * @param r Runnable
     * @return 返回定时任务
     */
    public static Task runOnComputationThread(final Runnable r) {
        return schedule(Schedulers.computation(), r);
    }


    public static Task schedule(Scheduler scheduler, final Runnable runnable) {
        // A fresh worker per call keeps tasks apart: disposing one never cancels another task on
        // the same scheduler.
        final Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Disposing in finally releases the worker even when the Runnable throws, and
                    // it makes isCanceled report true once the run has finished.
                    worker.dispose();
                }
            }
        });
        return new DisposableTask(worker);
    }

    /**
     * Same as schedule, but the run starts after delayMillis milliseconds; cancelling before then
     * drops the run.
     */
    public static Task scheduleDelayed(Scheduler scheduler, final Runnable runnable, long delayMillis) {
        final Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    worker.dispose();
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        return new DisposableTask(worker);
    }

    public interface Task {
        /**
         * 停掉定时任务
         */
        void cancel();

        boolean isCanceled();
    }

    /**
     * Task backed by the worker that runs it; disposing the worker also cancels the scheduled run.
     */
    private static class DisposableTask implements Task {
        private Disposable disposable;

        DisposableTask(Disposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void cancel() {
            if (disposable != null) {
                disposable.dispose();
            }
        }

        @Override
        public boolean isCanceled() {
            // A null disposable counts as cancelled; otherwise this follows the worker, which
            // cancel or the end of the run disposes.
            return disposable == null || disposable.isDisposed();
        }
    }
}
