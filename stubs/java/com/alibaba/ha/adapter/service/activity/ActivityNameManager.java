// Stand-in for the Alibaba HA adapter SDK (com.alibaba.ha): records the names of the activities
// created (and not yet destroyed) in the application it watches.
package com.alibaba.ha.adapter.service.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityNameManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityNameManager INSTANCE = new ActivityNameManager();
    private final List<String> names = new ArrayList<>();
    private Application watched;

    public static ActivityNameManager getInstance() {
        return INSTANCE;
    }

    /** Starts recording the activities of the application (once per application). */
    public synchronized void watch(Application application) {
        if (watched != application) {
            if (watched != null) {
                watched.unregisterActivityLifecycleCallbacks(this);
            }
            watched = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** Name of the most recently created live activity, or null. */
    public synchronized String getLastActivity() {
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    /** Names of the live activities, oldest first, joined by ",", or null when there are none. */
    public synchronized String getActivityList() {
        if (names.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : ",").append(n);
        }
        return sb.toString();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        names.add(activity.getClass().getName());
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        int i = names.lastIndexOf(activity.getClass().getName());
        if (i >= 0) {
            names.remove(i);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
