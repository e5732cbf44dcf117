package com.obravex.patternlock.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Paints the status bar. Needs API 21; older devices keep their status bar.
     *
     * @param color          the color itself, not a resource id
     * @param statusBarAlpha 0 keeps the color, 255 darkens it to black
     */
    public static void setColor(Activity activity, @ColorInt int color,
                                @IntRange(from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, statusBarAlpha));
    }

    private static int darken(int color, int alpha) {
        float a = 1 - Math.max(0, Math.min(alpha, 255)) / 255f;
        return Color.argb(255, (int) (Color.red(color) * a + 0.5),
                (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5));
    }
}
