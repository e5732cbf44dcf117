/*
 * Contract for the activity hosting checks, letting listeners reach its fragment manager, current
 * request and finishing state.
 */
package com.obravex.permission.util;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public interface CheckParentView {
    boolean isFinishing();

    FragmentManager getCurFragmentManager();

    PermissionRequest getCurRequest();

    FragmentActivity getActivityContext();
}
