package com.obravex.baseutil.app;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base that keeps the callbacks registered with it. ApplicationCallbacks has no
 * members yet, since nothing calls any.
 */
public class BaseApplication extends Application {

    public interface ApplicationCallbacks {
    }

    private final List<ApplicationCallbacks> applicationCallbacks = new ArrayList<>();

    /**
     * A null or already registered callback is ignored.
     */
    public void registerApplicationCallbacks(ApplicationCallbacks callbacks) {
        synchronized (applicationCallbacks) {
            if (callbacks != null && !applicationCallbacks.contains(callbacks)) {
                applicationCallbacks.add(callbacks);
            }
        }
    }
}
