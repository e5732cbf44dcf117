package com.obravex.uikit.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Unit conversions and resource look-ups for views.
 */
public final class UIHelper {

    private UIHelper() {
    }

    /** dp to whole pixels, rounded to the nearest. */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dipToPixels(Context context, int dp) {
        return dp2px(context, dp);
    }

    /** dp to a pixel size as dimension resources give it: rounded, and at least 1 for a non-zero dp. */
    public static int dpToPxSize(Context context, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        int size = (int) (px >= 0 ? px + 0.5f : px - 0.5f);
        if (size != 0) {
            return size;
        }
        return dp == 0 ? 0 : (dp > 0 ? 1 : -1);
    }

    /** The drawable of {@code resId} for the context's theme, null for id 0. */
    public static Drawable getDrawable(Context context, @DrawableRes int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }

    /** A dimension theme attribute in pixels, 0 when the theme does not set it. */
    public static int getAttrDimensionPixelSize(Context context, @AttrRes int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }
}
