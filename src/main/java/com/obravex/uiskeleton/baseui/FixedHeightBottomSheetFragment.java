/*
 * Bottom sheet fragment that builds a FixedHeightBottomSheetDialog sized from the maxHeight
 * argument. It tracks showing state across pause and start to decide whether to dismiss when the
 * fragment starts again. show marks the dialog as showing, and onPause turns that mark into the
 * hide flag. onStart either dismisses or marks the dialog showing again, and cancel sets the hide
 * flag. A weak reference to the last dialog lets subclasses remove views from its sheet container.
 */
package com.obravex.uiskeleton.baseui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.design.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class FixedHeightBottomSheetFragment extends com.alibaba.meeting.detail.activity.skeleton.AMUIBaseBottomSheetFragment {
    protected boolean mNeedHideOnStart = false; // 由于遮罩层等原因需要自动隐藏的，在onStart中不显示
    private boolean mIsDialogShowing = false; // 表示是否显示dialog
    /**
     * Set true at the end of the first onStart. A dismiss on start happens only after this is
     * true.
     */
    private boolean mHasStart; // 之前是不是已经展示过了

    /**
     * Weak, so this field does not keep the dialog alive. Once the dialog is cleared,
     * removeContainerChild does nothing.
     */
    private WeakReference<FixedHeightBottomSheetDialog> lastDialog;

    /**
     * Only a fallback value. onCreateDialog reads the argument again with this value as the
     * default.
     */
    protected int mMaxHeight = getArguments() != null ? getArguments().getInt(KEY_PARAM_MAX_HEIGHT, -1) : -1;

    protected static final String KEY_PARAM_MAX_HEIGHT = "maxHeight";

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelCalled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDialogDismiss();
    }

    /**
     * FIXME 原因:假如业务重写该方法，返回自定义的BottomSheetDialog(继承或者未继承FixedHeightBottomSheetDialog)将导致mMaxHeight无效
     * 解决方法:业务方如果需要传入maxHeight自定义展示，需使用FixedHeightBottomSheetDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Example: arguments holding maxHeight 600 give a 600 px sheet. A missing key keeps
            // the current mMaxHeight.
            mMaxHeight = getArguments().getInt(KEY_PARAM_MAX_HEIGHT, mMaxHeight);
        }
        FixedHeightBottomSheetDialog dialog = new FixedHeightBottomSheetDialog(getContext(), getSheetTheme(), mMaxHeight);
        lastDialog = new WeakReference<>(dialog);
        return dialog;
    }

    /**
     * 重写Dialog的show方法，显示时粗暴的规定 mIsDialogShowing = true
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        mIsDialogShowing = true;
    }

    /**
     * 重写Dialog的show方法，显示时粗暴的规定 mIsDialogShowing = true
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        mIsDialogShowing = true;
        return super.show(transaction, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 1 onPause触发后，mIsDialogShowing = true的情况，说明是Dialog exist的现象
         * 上面的条件为false为当前正准备被恢复，此时即需要onStart时消失
         */
        mNeedHideOnStart = !mIsDialogShowing;
        // Example: if the dialog was marked showing, the hide flag becomes false and the next
        // onStart keeps the dialog.
        mIsDialogShowing = false; //麻麻，我不出现的时候，一定是不在显示的。
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * 1 当前判断不是在界面恢复：Dialog是条件之一 还没有start过 —— 显示
         * 2 当前判断是在界面恢复：Dialog存在
         */
        boolean needHide = needHideOnStart();
        Dialog dialog = getDialog();
        // Dismisses only when hiding is requested, this is not the first start, and a dialog
        // exists. In every other case the dialog is marked showing, so the following onPause
        // clears the hide flag.
        if (needHide && mHasStart && dialog != null) {
            dismiss();
        } else {
            mIsDialogShowing = true;
        }
        mHasStart = true;
    }

    @CallSuper
    protected void onDialogShow() {
    }

    protected void removeContainerChild(View view) {
        // Returns without action when no dialog was created yet or the view is null.
        if (null == lastDialog || view == null) {
            return;
        }
        FixedHeightBottomSheetDialog dialog = lastDialog.get();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Assumes the sheet container is a ViewGroup.
        View container = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        if (container != null) {
            ((ViewGroup) container).removeView(view);
        }
    }

    /**
     * Subclasses can override this to change the dismiss-on-start decision.
     */
    protected boolean needHideOnStart() {
        return mNeedHideOnStart;
    }

    protected void onCancelCalled() {
        // A cancel after onPause but before onStart causes that onStart to dismiss. An onPause
        // that follows overwrites this flag.
        mNeedHideOnStart = true; //Dialog消失了
    }

    protected void onDialogDismiss() {
    }

}
