/*
 * Callbacks for step tips, success, failure and warnings, plus host Activity.
 */
package com.obravex.patternlock;

import android.app.Activity;

interface PatternView {
    void onNext(String tips);

    void onSuccess();

    void onFailed();

    void onWarning(String msg);

    Activity getActivity();
}
