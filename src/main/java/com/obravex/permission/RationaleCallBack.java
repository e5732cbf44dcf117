package com.obravex.permission;

/**
 * Handed to {@link com.obravex.permission.listener.PermissionListener#onShouldShowRationale}: the
 * listener answers once, either going on to the system request or stopping the check.
 */
public interface RationaleCallBack {

    /**
     * Goes on to ask the system for the permissions.
     */
    void continueCheck();

    /**
     * Stops the check; the current grant state is reported without asking the system.
     */
    void interruptCheck();
}
