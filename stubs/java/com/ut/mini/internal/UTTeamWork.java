// Stand-in for the UT analytics SDK (com.ut.mini): real-time debug settings and exposure tracking switches.
package com.ut.mini.internal;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UTTeamWork {
    private static final UTTeamWork INSTANCE = new UTTeamWork();
    /** The real-time debug settings last turned on, and the activities exposure is tracked for. */
    public final Map<String, String> realTimeDebug = new HashMap<String, String>();
    public final Set<String> exposureActivities = new CopyOnWriteArraySet<String>();

    public static UTTeamWork getInstance() {
        return INSTANCE;
    }

    public synchronized void turnOnRealTimeDebug(Map<String, String> properties) {
        realTimeDebug.clear();
        if (properties != null) realTimeDebug.putAll(properties);
    }

    public void startExpoTrack(Activity activity) {
        if (activity != null) exposureActivities.add(activity.getClass().getName());
    }
}
