package com.obravex.baseutil.monitor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Singleton that listens for screen on, screen off and user-present broadcasts once init() has
 * registered its receiver with the application.
 */
public class ScreenMonitor {
    @SuppressLint("StaticFieldLeak")
    private static volatile ScreenMonitor instance = null;

    private ScreenMonitor(){}

    public static ScreenMonitor getInstance() {
        if (instance == null) {
            synchronized (ScreenMonitor.class) {
                if (instance == null) {
                    instance = new ScreenMonitor();
                }
            }
        }
        return instance;
    }

    private Application application;
    private volatile boolean screenOn = true;
    private volatile boolean userPresent = true;

    /**
     * Registers the receiver on the first call only; later calls do nothing.
     */
    public synchronized void init(Application application) {
        if (this.application != null || application == null) {
            return;
        }
        this.application = application;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    screenOn = true;
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // The lock screen follows, so the user is away until USER_PRESENT.
                    screenOn = false;
                    userPresent = false;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    userPresent = true;
                }
            }
        }, filter);
    }
}
