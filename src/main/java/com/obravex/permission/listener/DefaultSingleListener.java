/*
 * Narrows the two result lists to one PermissonResult for callers that check a single permission.
 * onPermissionChecked is final, so subclasses only implement onSinglePermissionChecked.
 */
package com.obravex.permission.listener;

import android.support.v4.app.DialogFragment;

import com.obravex.permission.PermissonResult;
import com.obravex.permission.util.CheckControl;
import com.obravex.permission.util.CheckParentView;
import com.obravex.permission.util.PermissionDialogHelper;

import java.util.List;

public abstract class DefaultSingleListener extends DefaultListener {

    public abstract void onSinglePermissionChecked(PermissonResult permissonResult);


    @Override
    public String getRationaleMessage() {
        return null;
    }

    @Override
    public final void onPermissionChecked(List<PermissonResult> grantedPermissions, List<PermissonResult> deniedPermissions) {
        // With both lists empty there is nothing to report, and no callback fires.
        if (grantedPermissions.isEmpty() && deniedPermissions.isEmpty()) {
            return;
        } else {
            // A granted result wins. Only when granted is empty is the first denied one passed on.
            // For example, granted [CAMERA] and denied [RECORD_AUDIO] report CAMERA, and any
            // further entries are dropped.
            onSinglePermissionChecked(grantedPermissions.isEmpty() ? deniedPermissions.get(0) : grantedPermissions.get(0));
        }
    }

    @Override
    public boolean showCustomDialog(DialogFragment dialog, String tag) {
        CheckParentView parentView = CheckControl.getInstance().getParentView();
        if (parentView == null) {
            return false;
        }
        return PermissionDialogHelper.showDialogSafely(parentView.getActivityContext(), dialog, tag);
    }
}
