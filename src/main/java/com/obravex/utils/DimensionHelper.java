package com.obravex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.obravex.baseutil.Platform;

/**
 * Screen sizes and dp conversion from the application's display metrics. Screen width is the short
 * side and height the long side, whatever the orientation; the landscape flag is kept by the
 * screens that rotate.
 */
public class DimensionHelper {

    private static boolean sLandscape = false;

    public static boolean isLandscape() {
        return sLandscape;
    }

    public static void setLandscape(boolean landscape) {
        sLandscape = landscape;
    }

    private static DisplayMetrics getMetrics() {
        return Platform.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = getMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = getMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Height of the system bar above the content, the status bar.
     */
    public static int getSystemBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
