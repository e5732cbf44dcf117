/*
 * Drives the countdown on a "resend verification code" control. While it runs, it disables the
 * TextView and shows the seconds left; on finish it restores the resend text, re-enables the view
 * and notifies an optional listener. The view is held through a WeakReference so that a pending
 * timer does not keep a destroyed screen's view alive, and ticks skip updating once the view is
 * gone.
 */
package com.alibaba.cloudmeeting.login.common;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.obravex.baseutil.Platform;

import java.lang.ref.WeakReference;

public class CountDownTimer4Login extends CountDownTimer {
    private WeakReference<TextView> mTextViewRef;
    private CountDownResultListener mResultListener;

    public CountDownTimer4Login(@NonNull WeakReference<TextView> textViewRef, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextViewRef = textViewRef;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mTextViewRef != null) {
            TextView textView = mTextViewRef.get();
            if (textView != null) {
                textView.setEnabled(false);
                // Integer division truncates, e.g. 59,400 ms left shows "59".
                String count = millisUntilFinished / 1000 + "";
                textView.setText(Platform.getContext().getString(R.string.resend_in_seconds, count));
            }
        }
    }

    @Override
    public void onFinish() {
        if (mTextViewRef != null) {
            TextView textView = mTextViewRef.get();
            if (textView != null) {
                textView.setText(Platform.getContext().getString(R.string.resend_verify_code));
                textView.setEnabled(true);
            }
            // The listener is reached whenever the reference object is non-null, even if the view
            // itself has already been collected.
            if (null != mResultListener) {
                mResultListener.onCountDownFinish();
            }
        }
    }

    public void setResultListener(CountDownResultListener resultListener) {
        mResultListener = resultListener;
    }

    public interface CountDownResultListener {
        void onCountDownFinish();
    }
}
