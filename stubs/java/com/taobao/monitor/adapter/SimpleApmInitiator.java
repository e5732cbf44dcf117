// Stand-in for the Taobao APM SDK (com.taobao.monitor): keeps the init settings in CONFIG and, once
// started, records each activity's start-up time (onCreate to first onResume) in PAGE_LOADS as
// {"page", "loadMs", "deviceId"}, in memory so a test can see it; no network.
package com.taobao.monitor.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleApmInitiator {
    public static final Map<String, Object> CONFIG = new ConcurrentHashMap<String, Object>();
    public static final List<Map<String, String>> PAGE_LOADS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static boolean started;

    public void init(Application application, HashMap<String, Object> config) {
        if (config != null) for (Map.Entry<String, Object> e : config.entrySet()) if (e.getValue() != null) CONFIG.put(e.getKey(), e.getValue());
        synchronized (SimpleApmInitiator.class) {
            if (started || application == null) return;
            started = true;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private final Map<Activity, Long> created = new WeakHashMap<Activity, Long>();

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created.put(activity, SystemClock.elapsedRealtime());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Long start = created.remove(activity);
                if (start == null) return;
                Map<String, String> load = new HashMap<String, String>();
                load.put("page", activity.getClass().getName());
                load.put("loadMs", String.valueOf(SystemClock.elapsedRealtime() - start));
                load.put("deviceId", String.valueOf(CONFIG.get("deviceId")));
                PAGE_LOADS.add(load);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                created.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
        });
    }
}
