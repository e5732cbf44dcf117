/*
 * Adds a DialogFragment to an activity's support fragment manager under a tag. It refuses a null
 * dialog, an empty tag, or a null or finishing activity, and skips a dialog that is already added.
 * Commits allow state loss so they do not throw after the state has been saved.
 */
package com.obravex.permission.util;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

public class PermissionDialogHelper {

    public static boolean showDialogSafely(final FragmentActivity activity, final DialogFragment dialog, final String tag) {
        if (dialog == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // Off the main thread, the add is posted to the UI thread and true is returned at once,
        // before it is known whether the checks inside pass.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !dialog.isAdded()) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.add(dialog, tag);
                        // commitAllowingStateLoss does not throw after onSaveInstanceState, but
                        // the added dialog may not survive a state restore.
                        ft.commitAllowingStateLoss();
                    }
                }
            });
            return true;
        }

        // On the main thread, false comes back when the activity is finishing or the dialog is
        // already added.
        if (!activity.isFinishing() && !dialog.isAdded()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, tag);
            ft.commitAllowingStateLoss();
            return true;
        }

        return false;

    }
}
