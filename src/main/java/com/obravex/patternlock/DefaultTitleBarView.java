/*
 * Inflates the title bar layout and tints its back label and title with the lock theme color. It
 * keeps the back container and the title view so the getters can return them once createView has
 * run. Both getters return null before that.
 */
package com.obravex.patternlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class DefaultTitleBarView implements TitleBarView {
    private View backButtonView;
    private TextView titleView;

    @Override public View createView(LayoutInflater inflater, ViewGroup container) {
        final Context context = inflater.getContext();
        final View inflate = inflater.inflate(R.layout.view_titlebar_layout, container, false);
        final LockTheme theme = LockManager.getInstance().getTheme();

        // A theme color of zero or less means none is set, so the default color resource is used.
        // Either way the value is passed to getColor as a resource id.
        final int color = theme.getThemeColor() > 0 ? theme.getThemeColor() : R.color.patternlock_theme_color;
        TextView back = (TextView) inflate.findViewById(R.id.tv_back);
        back.setTextColor(context.getResources().getColor(color));
        // The back icon is replaced only when the theme gives a positive resource id; otherwise
        // the layout's own icon stays.
        if (theme.getBackIcon() > 0) {
            ImageView backIcon = (ImageView) inflate.findViewById(R.id.iv_back_icon);
            backIcon.setImageResource(theme.getBackIcon());
        }
        // getBackBtnView returns this container rather than the back label itself.
        backButtonView = inflate.findViewById(R.id.ll_back);

        titleView = (TextView) inflate.findViewById(R.id.title);
        titleView.setTextColor(inflate.getResources().getColor(color));

        return inflate;
    }

    @Override public View getBackBtnView() {
        return backButtonView;
    }

    @Override public TextView getTitleView() {
        return titleView;
    }
}
