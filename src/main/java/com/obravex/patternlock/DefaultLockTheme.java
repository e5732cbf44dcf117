/*
 * Fallback LockTheme that LockManager uses until setTheme is called, giving fixed resource IDs for
 * the theme color, circles, locus lines and back icon.
 */
package com.obravex.patternlock;

public class DefaultLockTheme implements LockTheme {
    @Override
    public int getThemeColor() {
        return R.color.patternlock_theme_color;
    }

    @Override
    public int getStatusBarColor() {
        // android.R.color.transparent is a positive ID, so the auth activity passes it to the
        // status bar.
        return android.R.color.transparent;
    }

    @Override
    public int getBackgroundRes() {
        // -1 fails the activity's > 0 check, so the layout's own background is kept.
        return -1;
    }

    @Override
    public TitleBarView getTitleBar() {
        // Null makes the auth activity build a DefaultTitleBarView instead.
        return null;
    }

    @Override
    public int getTextTipColor() {
        // -1 fails the > 0 checks, so the activity keeps the layout tip color and later falls back
        // to its own primary color.
        return -1;
    }

    @Override
    public int getTextWarningColor() {
        // -1 makes onWarning use the activity's own warning color.
        return -1;
    }

    @Override
    public int getLocusCircleNormalDrawable() {
        return R.drawable.ic_pattern_round_original;
    }

    @Override
    public int getLocusCircleSelectedDrawable() {
        return R.drawable.ic_pattern_round_selected;
    }

    @Override
    public int getLocusCircleErrorDrawable() {
        return R.drawable.ic_pattern_round_selected_error;
    }

    @Override
    public int getLocusLineColor() {
        return R.color.patternlock_locus_line;
    }

    @Override
    public int getLocusLineErrorColor() {
        return R.color.patternlock_locus_error_line;
    }

    @Override
    public int getBackIcon() {
        return R.drawable.ic_titlebar_back;
    }
}
