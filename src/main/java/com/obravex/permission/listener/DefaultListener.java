/*
 * Base permission listener that leaves the result callback abstract and supplies default rationale
 * handling. When a subclass returns a non-empty message and CheckControl has a live check
 * activity, it builds a view from the configured factory. Confirm on that view maps to
 * continueCheck and cancel maps to interruptCheck. Otherwise checking continues at once.
 * showCustomDialog shows dialogs on that same registered activity.
 */
package com.obravex.permission.listener;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.obravex.permission.PermissonResult;
import com.obravex.permission.RationaleCallBack;
import com.obravex.permission.rationale.RationaleViewFactory;
import com.obravex.permission.util.CheckControl;
import com.obravex.permission.util.CheckParentView;
import com.obravex.permission.util.PermissionDialogHelper;

import java.util.List;

public abstract class DefaultListener implements PermissionListener {


    @Override
    public abstract void onPermissionChecked(List<PermissonResult> grantedPermissions, List<PermissonResult> deniedPermissions);

    /**
     * Returns false when no check activity is registered, otherwise whatever showDialogSafely
     * reports.
     */
    public boolean showCustomDialog(DialogFragment dialog, String tag) {
        CheckParentView parentView = CheckControl.getInstance().getParentView();
        if (parentView == null) {
            return false;
        }
        return PermissionDialogHelper.showDialogSafely(parentView.getActivityContext(), dialog, tag);
    }

    /**
     * The default null means no rationale is shown; subclasses return text to opt in.
     */
    public String getRationaleMessage() {
        return null;
    }


    @Override
    public void onShouldShowRationale(String[] permissions, final RationaleCallBack callBack) {
        final String rationaleMessage = getRationaleMessage();
        // Null and empty text are treated alike, so the request goes straight on to the system
        // prompt.
        if (TextUtils.isEmpty(rationaleMessage)) {
            callBack.continueCheck();
            return;
        }

        CheckParentView parentView = CheckControl.getInstance().getParentView();
        // Without a live activity there is nothing to host the view, so the check continues rather
        // than stalling.
        if (parentView == null || parentView.isFinishing()) {
            callBack.continueCheck();
            return;
        }

        // getRationaleViewFactory falls back to DefaultRationaleViewFactory when none was set, so
        // this call never sees a null factory.
        RationaleViewFactory.RationaleView rationaleView = CheckControl.getInstance().getRationaleViewFactory().newRationView(parentView.getActivityContext());
        // The first listener resumes the request and the second ends it with the current state.
        rationaleView.setBodyMessage(rationaleMessage)
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.continueCheck();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.interruptCheck();
                    }
                }).showView(parentView.getActivityContext());

    }
}
