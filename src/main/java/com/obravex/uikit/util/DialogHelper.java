package com.obravex.uikit.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows dialog fragments in an activity without the state-loss crash of
 * {@link DialogFragment#show(FragmentManager, String)}.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Adds {@code dialog} under {@code tag}, first removing another fragment that holds the tag.
     * Does nothing when the activity is gone or finishing, or the dialog is already added, so a
     * reused dialog can be shown again once dismissed.
     */
    public static void safeShow(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity == null || dialog == null || activity.isFinishing() || dialog.isAdded()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment previous = manager.findFragmentByTag(tag);
        if (previous != null && previous != dialog) {
            transaction.remove(previous);
        }
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        safeShow(activity, dialog, tag);
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialog, String tag) {
        safeShow(activity, dialog, tag);
    }
}
