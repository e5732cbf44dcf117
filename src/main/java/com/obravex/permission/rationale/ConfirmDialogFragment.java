/*
 * Two-button confirmation dialog configured through setters before it is shown and built when its
 * view is created. onCreateView inflates the layout, hides an empty title or message, and labels
 * the buttons, using string resources when no text was given. Each button dismisses the dialog
 * first and then calls its listener. Cancelability is stored by setCancelable and applied again in
 * onCreateView, and onCancel forwards to the cancel listener.
 */
package com.obravex.permission.rationale;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obravex.permission.R;

public class ConfirmDialogFragment extends DialogFragment {

    private Activity mActivity;

    private CharSequence mTitle;
    private CharSequence mMessage;
    private String mLeftBtnText;
    private String mRightBtnText;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private View.OnClickListener mOnCancelListener;
    /**
     * Defaults to false. Because onCreateView reapplies it, a dialog never given
     * setCancelable(true) cannot be cancelled with back or an outside touch.
     */
    private boolean mCancelable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // STYLE_NO_FRAME drops the default dialog frame so the library theme and layout supply the
        // whole look.
        setStyle(STYLE_NO_FRAME, R.style.Permission_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.view_permission_dialog, container, false);
        TextView title = (TextView) inflate.findViewById(R.id.title);
        TextView message = (TextView) inflate.findViewById(R.id.message);
        Button positive = (Button) inflate.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) inflate.findViewById(R.id.btn_negative);

        // isEmpty covers both null and "", so an unset title is removed with GONE instead of
        // leaving blank space.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }

        if (TextUtils.isEmpty(mMessage)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(mMessage);
        }
        positive.setVisibility(View.VISIBLE);
        // Only null falls back to the resource label. An empty string "" is kept, which leaves a
        // blank button.
        positive.setText(mRightBtnText == null ? getString(R.string.permission_confirm) : mRightBtnText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the host has already saved its state.
                // The dialog is gone before the listener runs.
                dismissAllowingStateLoss();
                if (mRightClickListener != null) {
                    mRightClickListener.onClick(v);
                }
            }
        });
        // setElevation exists only from API 21, so older devices skip it.
        if (isLollipop()) {
            positive.setElevation(0F);
        }
        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setText(mLeftBtnText == null ? getString(R.string.permission_cancel) : mLeftBtnText);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick(v);
                }
            }
        });
        if (isLollipop()) {
            btnNegative.setElevation(0F);
        }
        // 在DialogFragment内部setCancelable
        ConfirmDialogFragment.super.setCancelable(mCancelable);
        // getDialog can return null, and in that case the window tweaks are skipped.
        setDialogCanceable(mCancelable);
        return inflate;
    }

    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setLeftBtnText(String btnText) {
        mLeftBtnText = btnText;
    }

    public void setRightBtnText(String btnText) {
        mRightBtnText = btnText;
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        mRightClickListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
    }

    /**
     * There is no clicked view on cancel, so the listener receives null.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onClick(null);
        }
    }

    /**
     * The value is recorded as well so onCreateView can apply it again once the view exists.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mCancelable = cancelable;
    }

    private void setDialogCanceable(boolean cancelable) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);

            Window window = dialog.getWindow();
            // FLAG_TRANSLUCENT_STATUS exists from KitKat. Clearing it keeps the dialog window from
            // drawing under a translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
}
