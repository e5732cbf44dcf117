package com.obravex.permission;

/**
 * Permission result with single permission request result objects.
 */
public final class PermissonResult {

    /**
     * Permission.For example:
     * {@link android.Manifest.permission#CAMERA}.
     */
    private final String permission;
    /**
     * 是否granted
     */
    private final boolean granted;

    /**
     * Immutable; each instance records one permission and whether it was granted.
     */
    public PermissonResult(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }

    /**
     * 获取permission
     *
     * @return permission
     */
    public String getPermission() {
        return this.permission;
    }

    /**
     * 返回是否已有 permission
     *
     * @return true:permission granted;false:not granted;
     */
    public boolean isGranted() {
        return granted;
    }
}
