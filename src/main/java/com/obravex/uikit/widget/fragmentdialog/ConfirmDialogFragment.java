/*
 * A two-button confirm dialog whose title, message, button texts and listeners are set through
 * chained setters and read in onCreateDialog. The left button is the negative one and the right
 * button is the positive one. Each is added only when its text is non-empty, so a dialog with no
 * texts has no buttons. Clicks are forwarded to View.OnClickListener objects with the Button view,
 * and a cancel is reported to a separate listener with a null view.
 */
package com.obravex.uikit.widget.fragmentdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.obravex.uikit.R;
import com.obravex.uikit.util.DialogHelper;

public class ConfirmDialogFragment extends AppCompatDialogFragment {

    private Activity mActivity;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mLeftBtnText;
    private CharSequence mRightBtnText;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public ConfirmDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setStyle(STYLE_NO_FRAME, R.style.Dialog_Theme);
    }

    /**
     * Set through setCancelable; onCreateDialog uses it for touch-outside cancelling.
     */
    private boolean mCancelable;
    private View.OnClickListener mOnCancelListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Dialog_Theme_Light_Alert);
        // An empty title or message is left out rather than shown blank.
        if (!TextUtils.isEmpty(mTitle)) builder.setTitle(mTitle);
        if (!TextUtils.isEmpty(mMessage)) builder.setMessage(mMessage);
        if (!TextUtils.isEmpty(mLeftBtnText)) {
            builder.setNegativeButton(mLeftBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mLeftClickListener != null) {
                        // Fetches the dialog's negative Button so the listener gets the clicked
                        // view.
                        Button btn = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
                        mLeftClickListener.onClick(btn);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(mRightBtnText)) {
            builder.setPositiveButton(mRightBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mRightClickListener != null) {
                        Button btn = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                        mRightClickListener.onClick(btn);
                    }
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        // super.setCancelable governs back-key cancelling; this applies the same flag to taps
        // outside the dialog.
        alertDialog.setCanceledOnTouchOutside(mCancelable);
        return alertDialog;
    }

    public ConfirmDialogFragment setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public ConfirmDialogFragment setMessage(CharSequence message) {
        this.mMessage = message;
        return this;
    }

    public ConfirmDialogFragment setLeftBtnText(CharSequence leftBtnText) {
        this.mLeftBtnText = leftBtnText;
        return this;
    }

    public ConfirmDialogFragment setRightBtnText(CharSequence rightBtnText) {
        this.mRightBtnText = rightBtnText;
        return this;
    }

    public ConfirmDialogFragment setLeftClickListener(View.OnClickListener onClickListener) {
        this.mLeftClickListener = onClickListener;
        return this;
    }

    public ConfirmDialogFragment setRightClickListener(View.OnClickListener onClickListener) {
        this.mRightClickListener = onClickListener;
        return this;
    }

    public ConfirmDialogFragment setOnCancelListener(View.OnClickListener onCancelListener){
        this.mOnCancelListener = onCancelListener;
        return this;
    }

    /**
     * Called when the dialog is cancelled, for example by the back key or an outside tap. The
     * listener gets null since no button was pressed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(mOnCancelListener != null){
            mOnCancelListener.onClick(null);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.mCancelable = cancelable;
    }

    /**
     * Delegates to DialogHelper.safeShow and returns this for chaining.
     */
    public ConfirmDialogFragment safeShow(FragmentActivity activity, String tag) {
        DialogHelper.safeShow(activity, this, tag);
        return this;
    }
}
