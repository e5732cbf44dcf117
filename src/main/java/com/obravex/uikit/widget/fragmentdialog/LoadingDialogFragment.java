/*
 * A frameless progress dialog with an optional line of text, built from a layout in onCreateView.
 * setInfo may be called before or after the view exists. Before, the text is stored and applied in
 * onCreateView; after, the TextView is updated at once. Cancelling is on by default.
 */
package com.obravex.uikit.widget.fragmentdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obravex.uikit.R;
import com.obravex.uikit.util.DialogHelper;

public class LoadingDialogFragment extends AppCompatDialogFragment {

    private CharSequence mInfoText;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private boolean mCancelable = true;


    public LoadingDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dialog_Progress);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent because the dialog window hosts the view.
        View view = inflater.inflate(R.layout.view_loading_dialog, null);

        mTextView = (TextView) view.findViewById(R.id.tv_info);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (TextUtils.isEmpty(mInfoText)){
            mTextView.setVisibility(View.GONE);
        }else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(mInfoText);
        }

        // Re-applies the flag here so touch-outside cancelling matches it; getDialog() is null
        // when the fragment is not shown as a dialog.
        super.setCancelable(mCancelable);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(mCancelable);
            Window window = dialog.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window!= null) {
                // On KitKat and later, clears the translucent status flag so the window is not
                // drawn under the status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        return view;
    }


    public LoadingDialogFragment setInfo(CharSequence infoText){
        this.mInfoText = infoText;
        // mTextView is null until onCreateView runs; before then the value is only stored.
        if (mTextView != null){
            if (TextUtils.isEmpty(mInfoText)){
                mTextView.setVisibility(View.GONE);
            }else{
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(mInfoText);
            }
        }


        return this;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.mCancelable = cancelable;
    }

    public LoadingDialogFragment safeShow(FragmentActivity activity, String tag){
        DialogHelper.safeShow(activity, this, tag);
        return this;
    }

}
