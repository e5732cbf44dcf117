package com.obravex.permission.listener;

import com.obravex.permission.PermissonResult;
import com.obravex.permission.RationaleCallBack;

import java.util.List;

/**
 * Receives the outcome of one permission check.
 */
public interface PermissionListener {

    /**
     * Called once per check with the permissions split by grant state.
     */
    void onPermissionChecked(List<PermissonResult> grantedPermissions, List<PermissonResult> deniedPermissions);

    /**
     * Called before the system request when a permission was denied before. The listener must
     * call {@link RationaleCallBack#continueCheck()} or {@link RationaleCallBack#interruptCheck()}.
     */
    void onShouldShowRationale(String[] permissions, RationaleCallBack callBack);
}
