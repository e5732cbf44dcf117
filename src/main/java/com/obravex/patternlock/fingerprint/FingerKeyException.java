/*
 * Checked exception caught by the dialog when building a FingerKey; the constructors just pass
 * message and cause to Exception.
 */
package com.obravex.patternlock.fingerprint;

class FingerKeyException extends Exception {
    public FingerKeyException() {
    }

    public FingerKeyException(String detailMessage) {
        super(detailMessage);
    }

    public FingerKeyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FingerKeyException(Throwable throwable) {
        super(throwable);
    }
}
