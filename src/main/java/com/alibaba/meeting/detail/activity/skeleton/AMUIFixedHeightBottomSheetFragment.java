/*
 * A bottom-sheet fragment that creates an AMUIFixedHeightBottomSheetDialog using the height from
 * its arguments and decides whether that dialog should come back when the fragment restarts. The
 * show overloads and onStart set mIsDialogShowing. onPause turns that flag into mNeedHideOnStart
 * and clears it, and onCancelCalled also sets mNeedHideOnStart. On every start after the first,
 * onStart dismisses the dialog when needHideOnStart() is true. A weak reference to the most
 * recently created dialog lets removeContainerChild detach a view from that dialog's bottom sheet
 * container.
 */
package com.alibaba.meeting.detail.activity.skeleton;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.meeting.R;

import java.lang.ref.WeakReference;

/**
 * 该类封装处理 BottomSheet 相关行为，隐藏以及重新显示的 Dialog
 */

public class AMUIFixedHeightBottomSheetFragment extends AMUIBaseBottomSheetFragment {

    /**
     * Argument key whose int value becomes the dialog's pick height; -1 or a missing key means no
     * fixed height.
     */
    protected final static String KEY_PARAM_MAX_HEIGHT = "maxHeight";

    /**
     * Set by onPause and onCancelCalled; onStart reads it through needHideOnStart(), which
     * subclasses may override.
     */
    protected boolean mNeedHideOnStart = false;
    protected int mMaxHeight = -1;

    /**
     * True from a show call or a non-dismissing onStart until the next onPause.
     */
    private boolean mIsDialogShowing = false;
    /**
     * Stays false until the first onStart has run, so the first start never dismisses the dialog.
     */
    private boolean mHasStart;

    /**
     * Held weakly so this fragment does not keep a discarded dialog alive; removeContainerChild
     * skips its work once the dialog has been collected.
     */
    private WeakReference<Dialog> lastDialog;

    public AMUIFixedHeightBottomSheetFragment() {
        // Reads the height only if arguments are already attached; onCreateDialog reads the key
        // again anyway.
        if (getArguments() != null) {
            mMaxHeight = getArguments().getInt(KEY_PARAM_MAX_HEIGHT, -1);
        }
    }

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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Uses the current value as the default, so a missing key keeps whatever was read
            // earlier, or -1.
            mMaxHeight = getArguments().getInt(KEY_PARAM_MAX_HEIGHT, mMaxHeight);
        }

        AMUIFixedHeightBottomSheetDialog bottomSheetDialog = new AMUIFixedHeightBottomSheetDialog(getContext(),
                getSheetTheme(), mMaxHeight);

        lastDialog = new WeakReference<>(bottomSheetDialog);

        return bottomSheetDialog;
    }

    @Override
    public int getSheetTheme() {
        // Returns the same style as getTheme, so the dialog and the fragment use one theme.
        return R.style.AliMeeting_BottomSheet_Custom;
    }

    @Override
    public int getTheme() {
        return R.style.AliMeeting_BottomSheet_Custom;
    }

    /**
     * 每次调用会将 mIsDialogShowing 设置为 true，
     * 表示当前的 Fragment 处于显示状态
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);;
        mIsDialogShowing = true;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        mIsDialogShowing = true;
        return super.show(transaction, tag);
    }

    /**
     * 在 Fragment 不活跃的时候表示当前展示的 Dialog 处于隐藏状态
     */
    @Override
    public void onPause() {
        super.onPause();
        // Example: after show, the first pause records mNeedHideOnStart = false, so the next start
        // keeps the dialog and sets showing true again. If the fragment pauses while not marked
        // showing, the next start dismisses the dialog.
        mNeedHideOnStart = !mIsDialogShowing;
        mIsDialogShowing = false;
    }

    /**
     * 再次启动时，若 Dialog 应保持隐藏，则手动 dismiss
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean hide = needHideOnStart();
        Dialog dialog = getDialog();
        // Dismissing requires a prior start and an existing dialog; in every other case the dialog
        // is treated as visible again.
        if (hide && mHasStart && dialog != null) {
            dismiss();
        } else {
            mIsDialogShowing = true;
        }
        mHasStart = true;
    }

    /**
     * Empty hook; overriding subclasses must call super, as the annotation requires.
     */
    @CallSuper
    protected void onDialogShow() {

    }

    protected boolean needHideOnStart() {
        return mNeedHideOnStart;
    }

    /**
     * A user cancel marks the dialog to stay hidden, though the next onPause overwrites this flag.
     */
    protected void onCancelCalled() {
        mNeedHideOnStart = true;
    }

    protected void onDialogDismiss() {
    }

    /**
     * 移除 BottomSheetDialog 中 bottom_sheet 下 Child
     */
    protected void removeContainerChild(View removedContainer) {
        // Does nothing when no dialog has been created yet or there is no view to remove.
        if (lastDialog == null || removedContainer == null) {
            return;
        }

        Dialog reference = lastDialog.get();

        if (reference == null || reference.getWindow() == null) {
            return;
        }

        // Uses the design library's R, not the app's, because the bottom sheet container id comes
        // from that library.
        View parent = reference.getWindow().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (parent != null) {
            ((ViewGroup) parent).removeView(removedContainer);
        }
    }
}
