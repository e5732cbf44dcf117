/*
 * Declares the hook that shows an update dialog for a given UpdateModule on an activity.
 */
package com.obravex.apiservice.update;

import android.support.v4.app.FragmentActivity;

/**
 * @hide
 */
public interface UpdateReminderHandler {

    public void showUpdateDialog(FragmentActivity activity, UpdateModule update);
}
