/*
 * Shows a frameless progress dialog with an optional message, a bar, a count such as 37/100, a
 * bold percentage and one button. Builder-style setters store values in fields. onCreateView
 * inflates the layout, applies the max, indeterminate mode and cancelability, then calls
 * onProgressChanged, which posts a refresh of the texts and the button. Clicking the button runs
 * its listener and dismisses the dialog. Cancelling with back or an outside touch runs the cancel
 * listener with a null view.
 */
package com.obravex.uikit.widget.fragmentdialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obravex.uikit.R;
import com.obravex.uikit.util.DialogHelper;

import java.text.NumberFormat;

/**
 * 进度对话框
 */
public class ProgressBarDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Called with a null view when the dialog is cancelled, not when the button is pressed.
     */
    private View.OnClickListener mOnCancelListener;
    private String mButtonText;
    private CharSequence mMessage;
    /**
     * Read only in onCreateView, so changing it after the view exists does not alter the bar.
     */
    private int mMax = 100;
    private boolean mIsIndeterminate = true;
    private boolean mShowButton = true;
    /**
     * Kept so onCreateView can reapply it to the dialog and to outside-touch cancelling.
     */
    private boolean mCancelable = true;
    private String mProgressNumberFormat = "%1d/%2d";
    private NumberFormat mProgressPercentFormat = NumberFormat.getPercentInstance();

    private ProgressBar mProgressBar;
    private TextView mTextMessage;
    private TextView mTextNumber;
    private TextView mTextPercent;
    private Button mBtn;
    private View.OnClickListener mOnButtonListener;

    public ProgressBarDialogFragment() {
        // No fraction digits, so a ratio of 0.37 formats as 37%.
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style and theme to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_Theme);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_progress_dialog, null);
        mTextMessage = (TextView) view.findViewById(R.id.progress_message);
        mTextNumber = (TextView) view.findViewById(R.id.progress_number);
        mTextPercent = (TextView) view.findViewById(R.id.progress_percent);
        mBtn = (Button) view.findViewById(R.id.button);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mProgressBar.setMax(mMax);
        mProgressBar.setIndeterminate(mIsIndeterminate);
        // An empty or unset button text falls back to the common confirm string, and the stored
        // value is replaced.
        mButtonText = TextUtils.isEmpty(mButtonText) ? getString(R.string.common_confirm) : mButtonText;
        mBtn.setOnClickListener(this);
        // First refresh; earlier setter calls returned early because the views did not exist yet.
        onProgressChanged();
        super.setCancelable(mCancelable);
        getDialog().setCanceledOnTouchOutside(mCancelable);
        return view;
    }

    private void onProgressChanged() {
        // Before onCreateView the views are null, so refreshes are skipped until the first one
        // made there.
        if (mTextMessage == null) {
            return;
        }
        // The runnable reads the fields when it runs, so it shows the latest message, button and
        // format values rather than those at posting time.
        mTextMessage.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mMessage)) {
                    mTextMessage.setVisibility(View.GONE);
                } else {
                    mTextMessage.setText(mMessage);
                    mTextMessage.setVisibility(View.VISIBLE);
                }
                mBtn.setText(mButtonText);
                mBtn.setVisibility(mShowButton ? View.VISIBLE : View.GONE);

                // Progress is read back from the bar, since setProgress keeps no copy of its own.
                int progress = mProgressBar.getProgress();
                int max = mProgressBar.getMax();
                if (mProgressNumberFormat != null) {
                    String format = mProgressNumberFormat;
                    // With the default format, progress 37 and max 100 give "37/100".
                    mTextNumber.setText(String.format(format, progress, max));
                } else {
                    mTextNumber.setText("");
                }
                if (mProgressPercentFormat != null) {
                    // Example: 37 of 100 gives 0.37, formatted as "37%" and set in bold.
                    double percent = progress / (double) max;
                    SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextPercent.setText(tmp);
                } else {
                    mTextPercent.setText("");
                }
            }
        });
    }

    public ProgressBarDialogFragment setOnCancelListener(View.OnClickListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        return this;
    }

    /**
     * 按钮事件监听
     *
     * @param onButtonListener
     * @return
     */
    public ProgressBarDialogFragment setOnButtonClickListener(View.OnClickListener onButtonListener) {
        this.mOnButtonListener = onButtonListener;
        return this;
    }

    /**
     * 设置提示（在进度条上方的文字）
     *
     * @param message
     * @return
     */
    public ProgressBarDialogFragment setMessage(CharSequence message) {
        mMessage = message;
        onProgressChanged();
        return this;
    }

    /**
     * 设置按钮文字
     *
     * @param text
     * @return
     */
    public ProgressBarDialogFragment setBtnText(String text){
        // Shown on the next refresh, such as a later setMessage or setProgress call, or when the
        // view is created.
        mButtonText = text;
        return this;
    }

    /**
     * 是否显示按钮
     *
     * @param show
     * @return
     */
    public ProgressBarDialogFragment showButton(boolean show){
        mShowButton = show;
        return this;
    }

    /**
     * 是否显示不显示进度
     *
     * @param indeterminate
     * @return
     */
    public ProgressBarDialogFragment setIndeterminate(boolean indeterminate) {
        mIsIndeterminate = indeterminate;
        return this;
    }

    /**
     * 设置最大进度
     *
     * @param max
     * @return
     */
    public ProgressBarDialogFragment setMaxProgress(int max) {
        mMax = max;
        return this;
    }

    /**
     * 设置进度
     *
     * @param progress
     * @return
     */
    public ProgressBarDialogFragment setProgress(int progress) {
        // Before the view exists the value is not kept, so only calls after onCreateView move the
        // bar.
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
        onProgressChanged();
        return this;
    }

    /**
     * 进度数字的格式
     *
     * @param format
     * @return
     */
    public ProgressBarDialogFragment setProgressNumberFormat(String format) {
        mProgressNumberFormat = format;
        onProgressChanged();
        return this;
    }

    /**
     * 进度百分比的格式
     *
     * @param format
     * @return
     */
    public ProgressBarDialogFragment setProgressPercentFormat(NumberFormat format) {
        mProgressPercentFormat = format;
        onProgressChanged();
        return this;
    }

    @Override
    public void onClick(View v) {
        if (this.mOnButtonListener != null) {
            this.mOnButtonListener.onClick(v);
        }
        // Dismisses after the listener runs, without throwing if the activity state is already
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            // No view is passed, so the listener must not rely on its argument.
            mOnCancelListener.onClick(null);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Stored as well so onCreateView can reapply the flag once the dialog exists.
        mCancelable = cancelable;
    }

    /**
     * 安全显示
     *
     * @param activity
     * @param tag
     */
    public ProgressBarDialogFragment safeShow(final FragmentActivity activity, final String tag) {
        DialogHelper.safeShow(activity, this, tag);
        return this;
    }
}
