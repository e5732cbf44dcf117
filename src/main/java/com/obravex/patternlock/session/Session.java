/*
 * Keeps the lock password and the failed-attempt count in memory. Both are loaded once from
 * SessionStorageHelper in the constructor and written back on every change. The fingerprint and
 * line-display flags are read only at construction and are never refreshed. Password and counter
 * methods are synchronized on the instance, so a comparison and its counter update happen
 * together.
 */
package com.obravex.patternlock.session;

import android.content.Context;
import android.text.TextUtils;

import com.obravex.patternlock.session.db.SessionStorageHelper;

public class Session {

    private final SessionStorageHelper storageHelper;
    private String password;
    private int errorCount;
    private boolean useFingerprint;
    private boolean showLine;

    public Session(final Context context) {
        storageHelper = new SessionStorageHelper(context);
        password = storageHelper.loadPassword();
        errorCount = storageHelper.loadErrorCount();
        useFingerprint = storageHelper.isFingerprintEnabled();
        showLine = storageHelper.isLineShown();
    }

    public synchronized boolean hasPassword() {
        return !TextUtils.isEmpty(password);
    }

    /**
     * Null or empty input is ignored, so this cannot remove a password. Setting a new password
     * also resets the failed-attempt count to 0.
     */
    public synchronized void setPassword(final String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }

        this.password = password;
        this.errorCount = 0;
        storageHelper.savePassword(password);
        storageHelper.saveErrorCount(errorCount);
    }

    public synchronized boolean verifyPassword(final String input) {
        // Empty input is rejected without changing the counter.
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        // A match resets the counter to 0, while a mismatch adds one, so three wrong inputs in a
        // row leave 3. Each new value is persisted at once.
        if (input.equals(this.password)) {
            this.errorCount = 0;
            storageHelper.saveErrorCount(this.errorCount);
            return true;
        } else {
            this.errorCount++;
            storageHelper.saveErrorCount(this.errorCount);
            return false;
        }
    }

    public synchronized void clearPassword() {
        // After this, hasPassword returns false, and both stored keys are removed from storage.
        password = "";
        errorCount = 0;
        storageHelper.clearData();
    }

    public synchronized int getErrorCount() {
        return errorCount;
    }

    public boolean isUseFingerprint() {
        return useFingerprint;
    }

    public boolean isShowLine() {
        return showLine;
    }
}
