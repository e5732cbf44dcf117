/*
 * Tracks activity lifecycle across the app and passes each event to registered listeners,
 * including whether a start is the first visible activity and a stop the last. init must receive
 * the Application before addListener. The first add registers a single ActivityStateCallbacks with
 * it. Adds and removes are moved to the main thread, where lifecycle callbacks also arrive. The
 * started-activity counter lives in the callbacks object.
 */
package com.obravex.baseutil.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obravex.baseutil.utils.SchedulerUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class AppStateMonitor {
    @SuppressLint("StaticFieldLeak")
    private static volatile AppStateMonitor instance = null;

    private AppStateMonitor(){}

    /**
     * Double-checked locking on the volatile field creates the singleton at most once, even with
     * concurrent first calls.
     */
    public static AppStateMonitor getInstance() {
        if (instance == null) {
            synchronized (AppStateMonitor.class) {
                if (instance == null) {
                    instance = new AppStateMonitor();
                }
            }
        }
        return instance;
    }

    private Application application;
    /**
     * Copy-on-write list: dispatch loops iterate a snapshot, so a listener removing itself during
     * dispatch doesn't throw.
     */
    private List<AbsAppStateListener> listeners = new CopyOnWriteArrayList<>();

    private boolean registered = false;
    /**
     * Set true on the first start and false on the last delayed stop.
     */
    private boolean foreground = false;

    public void init(Application application) {
        this.application = application;
    }

    public void addListener(final AbsAppStateListener listener) {
        // Fails fast when init was skipped, because doAddListener needs the Application to
        // register callbacks.
        if (application == null) {
            throw new IllegalArgumentException("AppStateMonitor must be init at application");
        }
        if (SchedulerUtils.isMainThread()) {
            doAddListener(listener);
        } else {
            SchedulerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doAddListener(listener);
                }
            });
        }
    }

    /**
     * Runs only on the main thread, so the registered flag needs no locking. A null listener is
     * skipped but still triggers registration.
     */
    void doAddListener(AbsAppStateListener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
        if (!registered) {
            application.registerActivityLifecycleCallbacks(new ActivityStateCallbacks());
            registered = true;
        }
    }

    public void removeListener(final AbsAppStateListener listener) {
        if (SchedulerUtils.isMainThread()) {
            doRemoveListener(listener);
        } else {
            SchedulerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doRemoveListener(listener);
                }
            });
        }
    }

    void doRemoveListener(AbsAppStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only start and stop must be implemented; the other hooks default to no-ops.
     */
    abstract static public class AbsAppStateListener {

        protected abstract void onActivityStart(Activity activity, boolean firstActivity);

        protected abstract void onActivityStop(Activity activity, boolean lastActivity);

        protected void onActivityCreated(Activity activity) {}

        protected void onActivityResumed(Activity activity) {}

        protected void onActivityPaused(Activity activity) {}

        protected void onActivityDestroyed(Activity activity) {}

    }

    class ActivityStateCallbacks implements Application.ActivityLifecycleCallbacks {


        /**
         * Number of activities started and not yet counted as stopped; 0 means no activity is
         * visible.
         */
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (AbsAppStateListener listener : listeners) {
                listener.onActivityCreated(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatchDestroyed(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            boolean first = false;
            if (startedCount == 0) {
                first = true;
                foreground = true;
            }
            dispatchStartStop(activity, true, first);
            // Incremented after dispatch, so first is true only when the count was 0 before this
            // start.
            startedCount++;
        }

        @Override
        public void onActivityStopped(final Activity activity) {
            // The decrement waits 100 ms so that a start closely following a stop, as when an
            // activity is recreated, raises the count first. For example, the new start takes 1 →
            // 2, then this takes 2 → 1, so last stays false and no switch to background is
            // reported.
            SchedulerUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    startedCount--;
                    boolean last = false;
                    if (startedCount == 0) {
                        // 退到后台
                        last = true;
                        foreground = false;
                    }
                    dispatchStartStop(activity, false, last);
                }
            }, 100);
        }

        /**
         * isFirstOrLast means first for starts and last for stops.
         */
        void dispatchStartStop(Activity activity, boolean start, boolean isFirstOrLast) {
            for (AbsAppStateListener listener : listeners) {
                if (start) {
                    listener.onActivityStart(activity, isFirstOrLast);
                } else {
                    listener.onActivityStop(activity, isFirstOrLast);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (AbsAppStateListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (AbsAppStateListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        private void dispatchDestroyed(Activity activity) {
            for (AbsAppStateListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }

    }
}
