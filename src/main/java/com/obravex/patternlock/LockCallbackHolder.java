/*
 * Holds at most one pending lock callback and delivers one outcome to it. Each notify method takes
 * and clears the callback under the lock before invoking it, so a second notification finds null
 * and does nothing. Replacing a callback cancels the one it displaces.
 */
package com.obravex.patternlock;

import android.app.Activity;

class LockCallbackHolder {

    private volatile LockCallback callback;

    public void replaceCallback(LockCallback callback) {
        LockCallback oldCallback;
        synchronized (this) {
            oldCallback = this.callback;
            this.callback = callback;
        }
        // The displaced callback is cancelled after leaving the synchronized block, so its
        // onCancel runs without this monitor held.
        if (oldCallback != null) {
            oldCallback.onCancel();
        }

    }

    public void notifyCancel() {
        LockCallback callback = takeCallback();
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void notifySuccess(int reqCode, Activity activity) {
        LockCallback callback = takeCallback();
        if (callback != null) {
            callback.onSuccess(reqCode, activity);
        }
    }

    public void notifyFailed(int reqCode) {
        LockCallback callback = takeCallback();
        if (callback != null) {
            callback.onFailed(reqCode);
        }
    }

    private synchronized LockCallback takeCallback() {
        LockCallback callback = this.callback;
        this.callback = null;
        return callback;
    }

}
