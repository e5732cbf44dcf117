/*
 * Wraps FingerprintManager authentication for one request at a time, turning system callbacks into
 * calls on its View listener and tracking whether a request is running. startListening needs
 * available hardware and a ready FingerKey, and it creates a fresh CancellationSignal.
 * stopListening cancels that signal and sets cancelled, so the error reported for that cancel is
 * not forwarded. Callbacks that arrive while no listener is attached are dropped.
 */
package com.obravex.patternlock.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.obravex.patternlock.utils.Utils;

@TargetApi(23) class FingerprintPresenter extends FingerprintManager.AuthenticationCallback {
    /**
     * Set by stopListening and cleared on each start; it suppresses the error callback caused by
     * that cancel.
     */
    boolean cancelled;
    private final FingerprintManager fingerprintManager;
    private View listener;
    private CancellationSignal cancellationSignal;
    private boolean listening = false;

    public FingerprintPresenter(FingerprintManager fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }

    public void setListener(View listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public boolean isFingerprintAvailable(Context context) {
        return Utils.isFingerprintReady(context, fingerprintManager);
    }

    public boolean startListening(Context context, FingerKey fingerKey) {
        // Returns false without touching state when hardware or key isn't ready; the dialog then
        // shows its init error.
        if (!isFingerprintAvailable(context)
                || fingerKey == null || !fingerKey.isReady()) return false;
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(fingerKey.getCryptoObject(), cancellationSignal,
                0 /* flags */, this, null);
        listening = true;
        if (listener != null) listener.onStartListening();
        return true;
    }

    public void stopListening() {
        listening = false;
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // An error ends the request, so listening is cleared; unless it came from stopListening it
        // is forwarded with CANCEL, which closes the dialog after the reset delay.
        listening = false;
        if (!cancelled) notifyError(errString, FingerprintAuthDialog.ResetTextRunnable.CANCEL);
    }

    @Override public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages don't end the request, so NORMAL only resets the text and the sensor keeps
        // listening.
        notifyError(helpString, FingerprintAuthDialog.ResetTextRunnable.NORMAL);
    }

    @Override public void onAuthenticationFailed() {
        if (listener != null) listener.onAuthenticationFailed();
    }

    @Override public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listening = false;
        if (listener != null) listener.onAuthenticated();
    }

    private void notifyError(CharSequence errString, int resetMode) {
        if (listener != null) listener.onError(errString, resetMode);
    }

    public boolean isListening() {
        return listening;
    }

    public interface View {
        void onAuthenticated();
        void onAuthenticationFailed();
        void onError(CharSequence error, int resetMode);
        void onStartListening();
    }
}
