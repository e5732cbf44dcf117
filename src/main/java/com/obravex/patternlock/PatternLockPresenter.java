/*
 * Drives the pattern screen as a small state machine. Each drawn pattern goes to handleInput,
 * which routes it by mode to setup, unlock or old-pattern verification, and results go back to the
 * attached view and the shared callback holder. Setting a pattern takes two matching entries, with
 * the first held in pendingPattern between calls. Changing a pattern first verifies the old one,
 * then switches mode to setup so the next two inputs set the new one. Session supplies the stored
 * pattern, the error count and the feature flags.
 */
package com.obravex.patternlock;

import android.content.Context;
import android.text.TextUtils;

import com.obravex.patternlock.mvp.AbstractPresenter;
import com.obravex.patternlock.session.Session;
import com.obravex.patternlock.utils.Utils;

class PatternLockPresenter extends AbstractPresenter<PatternView> {
    private final Session session;
    private final LockCallbackHolder lockStore;
    private final Context context;

    // 1: set a new pattern, 2: unlock, 3: verify the old pattern before resetting
    private int mode;
    /**
     * First entry of a new pattern, waiting for its confirmation; null or empty means no entry is
     * pending.
     */
    private String pendingPattern;

    PatternLockPresenter(Context context) {
        this.context = context.getApplicationContext();
        session = LockManager.getInstance().getSession();
        lockStore = LockManager.getInstance().getCallbackManager();
    }

    /**
     * With no stored password the mode is forced to setup whatever is asked. Asking for setup
     * while one exists becomes change mode, so the old pattern must be verified first.
     */
    void setMode(int mode) {
        if (mode == PatternAuthType.AUTH_SETTING && session.hasPassword()) {
            this.mode = PatternAuthType.AUTH_CHANGE_AUTH;
        } else {
            if (!session.hasPassword()) {
                this.mode = PatternAuthType.AUTH_SETTING;
            } else
                this.mode = mode;
        }
    }

    int getMode() {
        return mode;
    }

    void handleInput(String pattern) {
        switch (mode) {
            case PatternAuthType.AUTH_SETTING:
                handleSetup(pattern);
                break;
            case PatternAuthType.AUTH_IDENTIFY:
                handleUnlock(pattern);
                break;
            case PatternAuthType.AUTH_CHANGE_AUTH:
                handleVerifyOld(pattern);
                break;
            default:
                break;
        }
    }

    /**
     * On success the mode flips to setup, so the following inputs go through handleSetup to enter
     * and confirm the new pattern.
     */
    private void handleVerifyOld(String pattern) {
        if (session.verifyPassword(pattern)) {
            notifyNext(context.getString(R.string.patternlock_set_new_first));
            this.mode = PatternAuthType.AUTH_SETTING;
        } else {
            handleFailure();
        }
    }

    /**
     * An empty pendingPattern means this input is the first entry; otherwise it is the
     * confirmation.
     */
    private void handleSetup(String pattern) {
        if (TextUtils.isEmpty(pendingPattern)) {
            handleNewPattern(pattern);
        } else {
            handleConfirm(pattern);
        }
    }

    private void handleConfirm(String pattern) {
        if (pattern.equals(pendingPattern)) {
            session.setPassword(pattern);
            notifySuccess();
        } else {
            // Clearing the first entry makes the next input start over as a new first entry
            // instead of another confirmation attempt.
            pendingPattern = null;
            notifyWarning(context.getString(R.string.patternlock_set_not_match));
        }
    }

    private void handleNewPattern(String pattern) {
        if (isValidPattern(pattern)) {
            this.pendingPattern = pattern;
            notifyNext(context.getString(R.string.patternlock_set_new_second));
        } else {
            notifyWarning(context.getString(R.string.patternlock_set_too_short));
        }
    }

    private void handleUnlock(String pattern) {
        if (session.verifyPassword(pattern)) {
            notifySuccess();
        } else {
            handleFailure();
        }
    }

    private void handleFailure() {
        // Remaining tries are 5 minus the session's error count: a count of 3 shows 2 left, and a
        // count of 5 or more ends in notifyFailed.
        int failTimes = session.getErrorCount();
        if (failTimes < 5) {
            notifyWarning(context.getString(R.string.patternlock_validate_fail_times, 5 - failTimes));
        } else {
            notifyFailed();
        }
    }

    // A pattern needs at least four digit points.
    private boolean isValidPattern(String string) {
        if (TextUtils.isEmpty(string))
            return false;
        int length = string.length();
        int correctLength = 0;
        int codePoint;
        // Steps by code point so surrogate pairs count once, and only digit code points are
        // counted, so separators between digits don't add to the length.
        for (int offset = 0; offset < length; offset += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(string, offset);
            if (Character.isDigit(codePoint))
                correctLength++;
        }
        return correctLength >= 4;
    }

    void notifySuccess() {
        PatternView view = getView();
        // The callback holder is notified even when no view is attached, with a null activity in
        // that case.
        lockStore.notifySuccess(mode, view != null ? view.getActivity() : null);
        if (view != null) view.onSuccess();
    }

    void notifyWarning(String message) {
        PatternView view = getView();
        if (view != null) view.onWarning(message);
    }

    void notifyFailed() {
        // Reaching the failure limit wipes the stored pattern before the callbacks run.
        session.clearPassword();
        lockStore.notifyFailed(mode);
        PatternView view = getView();
        if (view != null) view.onFailed();
    }

    void notifyNext(String tips) {
        PatternView view = getView();
        if (view != null) view.onNext(tips);
    }

    /**
     * Only reports the cancel to the callback holder; mode and pendingPattern are left unchanged.
     */
    void clearLock() {
        lockStore.notifyCancel();
    }

    boolean isResetting() {
        return mode == PatternAuthType.AUTH_CHANGE_AUTH;
    }

    boolean canUseFingerprint() {
        // Fingerprint is offered only in unlock mode, when the device supports it and the session
        // flag allows it.
        return mode == PatternAuthType.AUTH_IDENTIFY && Utils.isFingerprintAvailable(context)
                && session.isUseFingerprint();
    }

    boolean isShowLine() {
        return session.isShowLine();
    }
}
