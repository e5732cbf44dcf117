// Stand-in for the UT analytics SDK (com.ut.mini): the UT entry point; keeps the app's settings and the signed-in user
// that UTTracker adds to every hit.
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    static volatile boolean windvaneDisabled;
    private final UTTracker defaultTracker = new UTTracker();
    volatile Application application;
    volatile IUTApplication app;
    volatile String userId;
    volatile String userNick;
    volatile boolean autoPageTrack = true;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public static void setDisableWindvane(boolean disable) {
        windvaneDisabled = disable;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public void setAppApplicationInstance(Application application, IUTApplication app) {
        this.application = application;
        this.app = app;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public void updateUserAccount(String userId, String userNick) {
        this.userId = userId;
        this.userNick = userNick;
    }
}
