package com.obravex.permission;

import android.content.Context;

import com.obravex.permission.listener.PermissionListener;
import com.obravex.permission.rationale.RationaleViewFactory;
import com.obravex.permission.util.CheckControl;

/**
 * Use this class to check permission.
 * Call {@link PermissionUtil#init(Context)} first, before calling
 * {@link PermissionUtil#requestPermissions(PermissionListener, String[])}.
 */
public class PermissionUtil {

    private static Context appContext;

    /**
     * Call this function first to initialize this static class.
     *
     * @param context Any objects context.
     */
    public static void init(Context context) {
        // The application context is kept so this static field never holds an Activity.
        PermissionUtil.appContext = context.getApplicationContext();
    }

    /**
     * Call this function to check permissions. At least one permission must be given,
     * otherwise nothing happens.
     *
     * @param listener    Handle permission result.
     * @param permissions Permissions array to be checked.
     */
    public static void requestPermissions(PermissionListener listener, String... permissions) {
        // Runs before the argument checks, so even an ignored request throws when init has not
        // been called.
        checkInitialized();
        // A null listener or null or empty permissions return silently, and the listener is never
        // called.
        if (listener == null || permissions == null || permissions.length == 0) {
            return;
        }
        CheckControl.getInstance().checkPermissions(appContext, listener, permissions);
    }

    private static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalArgumentException("you need call PermissionUtil.initialize() first");
        }
    }

    /**
     * 设置Permission的展示Dialog的创建工厂
     *
     * @param rationaleFactory rationale 对话框的工厂
     */
    public static void setRationaleViewFactory(final RationaleViewFactory rationaleFactory) {
        // Does not require init to have been called.
        CheckControl.getInstance().setRationaleViewFactory(rationaleFactory);
    }
}
