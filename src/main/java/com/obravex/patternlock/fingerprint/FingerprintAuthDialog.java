/*
 * Shows a fingerprint prompt that starts authentication through FingerprintPresenter when resumed
 * and reacts to its callbacks by switching the icon and status text. The fragment is retained, so
 * the presenter, the key and any running request survive configuration changes. The listener is
 * attached in onResume and removed in onPause, and listening stops in onDestroyView. Errors stay
 * for one second, then ResetTextRunnable restores the touch prompt and, for errors that ended
 * authentication, closes the dialog the way the password button does.
 */
package com.obravex.patternlock.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravex.patternlock.LockManager;
import com.obravex.patternlock.R;
import com.obravex.patternlock.utils.LogUtils;

@TargetApi(23) public class FingerprintAuthDialog extends DialogFragment implements FingerprintPresenter.View {
    private static final String TAG = LogUtils.makeTag(FingerprintAuthDialog.class);

    private TextView mErrorContent;
    private Button mCancelButton;
    private Button mSecondDialogButton;
    private View mFingerprintContent;

    private FingerprintPresenter mFingerPresenter;
    private FingerKey mFingerKey;

    private FingerPrinterListener mFingerPrinterListener;

    /**
     * How long an error message stays before ResetTextRunnable runs.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1000;
    /**
     * Gives the success state time to show before the dialog closes.
     */
    private static final long DIALOG_DISMISS_DELAY = 800;
    /**
     * A single shared runnable, so a new error can remove the pending reset of the previous one
     * before reposting.
     */
    private FingerprintAuthDialog.ResetTextRunnable mResetTextRunnable
            = new FingerprintAuthDialog.ResetTextRunnable();
    private ImageView mIcon;
    private int mThemeColor;

    /**
     * The theme color is read once here; zero or less falls back to the default color resource,
     * and the value is used as a resource id.
     */
    public FingerprintAuthDialog() {
        int color = LockManager.getInstance().getTheme().getThemeColor();
        mThemeColor = color > 0 ? color : R.color.patternlock_theme_color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance is why the presenter and key are created only when null: a
        // recreated fragment keeps the ones it already has.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);

        FingerprintManager fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        if (mFingerPresenter == null) {
            mFingerPresenter = new FingerprintPresenter(fingerprintManager);
        }

        if (mFingerKey == null) {
            try {
                // If key creation fails mFingerKey stays null, startListening then returns false,
                // and onResume shows the init error.
                mFingerKey = new FingerKey("Android_finger_key");
            } catch (FingerKeyException e) {
                LogUtils.logError(TAG, e.getMessage());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.patternlock_fingerprint_description));
        View v = inflater.inflate(R.layout.view_fingerprint_dialog, container, false);

        // Set up cancel button
        mCancelButton = (Button) v.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here doesn't stop the request directly; onDestroyView does that.
                dismissAllowingStateLoss();
            }
        });

        mIcon = (ImageView) v.findViewById(R.id.fingerprint_icon);
        mErrorContent = (TextView) v.findViewById(R.id.fingerprint_status);

        // Set up second dialog button (used to go to backup).
        mSecondDialogButton = (Button) v.findViewById(R.id.second_dialog_button);
        mSecondDialogButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToBackup();
                    }
                });


        mFingerprintContent = v.findViewById(R.id.fingerprint_container);

        // getColor with a theme argument needs API 23, matching the TargetApi on the class.
        mCancelButton.setTextColor(getResources().getColor(mThemeColor, null));
        mSecondDialogButton.setTextColor(getResources().getColor(mThemeColor, null));
        resetView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reattaches after onPause cleared the listener; presenter callbacks that arrive while
        // paused are dropped.
        mFingerPresenter.setListener(this);

        // Start listening unless a previous authentication is still running.
        if (!mFingerPresenter.isListening()) {
            boolean started = mFingerPresenter.startListening(getContext(), mFingerKey);
            if (!started) {
                // CANCEL makes the reset runnable go to the backup path, closing the dialog one
                // second after the error shows.
                onError(getString(R.string.patternlock_fingerprint_init_error), ResetTextRunnable.CANCEL);
            }
        }
    }

    private void resetView() {
        mIcon.setImageResource(R.drawable.ic_fingerprint);
        mErrorContent.setText(R.string.patternlock_fingerprint_touch);
        mCancelButton.setText(R.string.patternlock_cancel);
        mSecondDialogButton.setText(R.string.patternlock_fingerprint_use_password);
        mFingerprintContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detach this dialog so presenter callbacks no longer reach it.
        mFingerPresenter.clearListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFingerPresenter.stopListening();
    }

    public FingerprintAuthDialog setFingerPrinterListener(FingerPrinterListener fingerPrinterListener) {
        this.mFingerPrinterListener = fingerPrinterListener;
        return this;
    }

    /**
     * Restores the touch prompt after an error; in CANCEL mode it also stops listening and
     * dismisses, the same as the password button.
     */
    class ResetTextRunnable implements Runnable {
        static final int NORMAL = 0;
        static final int CANCEL = 1;
        private int errorMode = NORMAL;

        void setErrorMode(int errorMode) {
            this.errorMode = errorMode;
        }

        @Override
        public void run() {
            mErrorContent.setTextColor(mErrorContent.getResources().getColor(R.color.patternlock_text_secondary, null));
            mErrorContent.setText(R.string.patternlock_fingerprint_touch);
            mIcon.setImageResource(R.drawable.ic_fingerprint);
            switch (errorMode) {
                case CANCEL:
                    goToBackup();
                    break;
                case NORMAL:
                default:
                    break;
            }
        }
    }

    private void goToBackup() {
        // Stopping first marks the presenter cancelled, so the error the system reports for this
        // cancel isn't shown.
        mFingerPresenter.stopListening();
        dismissAllowingStateLoss();
    }

    @Override
    public void onAuthenticated() {
        // Callback from FingerprintPresenter. Let the listener know that authentication was
        // successful.
        mErrorContent.removeCallbacks(mResetTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorContent.setTextColor(mErrorContent.getResources().getColor(mThemeColor, null));
        mErrorContent.setText(
                mErrorContent.getResources().getString(R.string.patternlock_fingerprint_success));
        if (mFingerPrinterListener != null) {
            mFingerPrinterListener.onAuthenticated();
        }
        // Closing is delayed so the success state stays visible; the presenter has already cleared
        // its listening flag.
        dismissDialogDelay(DIALOG_DISMISS_DELAY);
    }

    private void dismissDialogDelay(long delay) {
        // Posted to the content view, so it runs on the UI thread after the delay.
        mFingerprintContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, delay);
    }

    @Override
    public void onAuthenticationFailed() {
        Context context = getContext();
        // getContext is null once the fragment is detached, so a late failure is then ignored.
        if (context != null) {
            onError(context.getString(R.string.patternlock_fingerprint_not_recognized), ResetTextRunnable.NORMAL);
        }
    }

    @Override
    public void onError(CharSequence error, int errorCode) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorContent.setText(error);
        mErrorContent.setTextColor(
                mErrorContent.getResources().getColor(R.color.patternlock_text_warning, null));
        // Removing and reposting restarts the one second timer, so only the latest error's mode
        // decides whether the dialog closes.
        mErrorContent.removeCallbacks(mResetTextRunnable);
        mResetTextRunnable.setErrorMode(errorCode);
        mErrorContent.postDelayed(mResetTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    @Override
    public void onStartListening() {
        // Runs when the presenter starts a request, clearing any leftover error icon and text.
        resetView();
    }


    /**
     * Receives only success; cancel and the password button just dismiss the dialog.
     */
    public interface FingerPrinterListener {
        void onAuthenticated();
    }

}
