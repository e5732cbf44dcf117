/*
 * A one-button alert dialog configured through chained setters before it is shown. The values are
 * stored in fields and only read in onCreateDialog, which runs after onCreate has captured the
 * activity and set the frame style. The button then forwards its click to a View.OnClickListener
 * along with the button view.
 */
package com.obravex.uikit.widget.fragmentdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.obravex.uikit.R;
import com.obravex.uikit.util.DialogHelper;

public class AlertDialogFragment extends AppCompatDialogFragment {

    private Activity mActivity;
    private CharSequence mInfoText;
    private CharSequence mBtnText;
    private boolean mCancelable;
    private CharSequence mTitleText;
    private View.OnClickListener mOnClickListener;

    public AlertDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setStyle(STYLE_NO_FRAME, R.style.Dialog_Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses mActivity from onCreate; the title is added only when non-empty, while the message
        // is always set.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Dialog_Theme_Light_Alert);
        if (!TextUtils.isEmpty(mTitleText)) {
            builder.setTitle(mTitleText);
        }
        builder
                .setMessage(mInfoText)
                .setPositiveButton(TextUtils.isEmpty(mBtnText) ? getString(R.string.common_confirm) : mBtnText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mOnClickListener != null) {
                                    // Looks up the real positive Button so the
                                    // View.OnClickListener receives a view.
                                    Button btn = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                                    mOnClickListener.onClick(btn);
                                }
                            }
                        }).setCancelable(mCancelable);
        return builder.create();
    }

    public AlertDialogFragment setInfo(CharSequence infoText) {
        this.mInfoText = infoText;
        return this;
    }

    public AlertDialogFragment setButtonText(CharSequence btnText) {
        this.mBtnText = btnText;
        return this;
    }

    public AlertDialogFragment setTitle(CharSequence titleText) {
        this.mTitleText = titleText;
        return this;
    }

    public AlertDialogFragment setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    /**
     * Also records the flag so the builder's setCancelable gets the same value.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.mCancelable = cancelable;
    }

    /**
     * Delegates to DialogHelper.safeShow and returns this for chaining.
     */
    public AlertDialogFragment safeShow(FragmentActivity activity, String tag) {
        DialogHelper.safeShow(activity, this, tag);
        return this;
    }
}
