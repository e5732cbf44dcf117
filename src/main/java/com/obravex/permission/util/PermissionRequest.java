package com.obravex.permission.util;

import com.obravex.permission.listener.PermissionListener;

/**
 * One queued check: the permissions, who hears the result, and the code matching the system result.
 */
public class PermissionRequest {

    private final String[] permissions;
    private final PermissionListener listener;
    private final int requestCode;

    public PermissionRequest(String[] permissions, PermissionListener listener, int requestCode) {
        this.permissions = permissions;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionListener getListener() {
        return listener;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
