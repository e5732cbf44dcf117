/*
 * Process-wide singleton that holds the session, the active theme and the callback holder that the
 * lock screen reads. init must run before release, because session is assigned only there.
 * startAuthentication stores the caller's callback first and then launches the auth activity in
 * AUTH_IDENTIFY mode with a null tip.
 */
package com.obravex.patternlock;

import android.content.Context;

import com.obravex.patternlock.session.Session;
import com.obravex.patternlock.utils.LogUtils;

public class LockManager {
    private final LockCallbackHolder callbackManager = new LockCallbackHolder();
    private Session session;
    /**
     * Starts as DefaultLockTheme; setTheme replaces it without a null check, and the activity
     * reads it on every theme lookup.
     */
    private LockTheme theme = new DefaultLockTheme();

    public static LockManager getInstance() {
        return SingletonHolder.instance;
    }

    LockManager() {

    }

    public void init(Context context, boolean debug) {
        session = new Session(context);
        if (debug) {
            LogUtils.enableDebug();
        }
    }

    Session getSession() {
        return session;
    }

    public LockTheme getTheme() {
        return theme;
    }

    public void setTheme(LockTheme theme) {
        this.theme = theme;
    }

    LockCallbackHolder getCallbackManager() {
        return callbackManager;
    }

    public void startAuthentication(Context context, LockCallback callback) {
        callbackManager.replaceCallback(callback);
        // A null token makes the activity show its default identify hint.
        PatternLockAuthActivity.start(context, PatternAuthType.AUTH_IDENTIFY, null);
    }

    public void release() {
        session.clearPassword();
    }

    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, on the first getInstance call; class
         * initialization runs once, so all callers share this instance.
         */
        static LockManager instance = new LockManager();
    }
}
