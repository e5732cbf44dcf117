/*
 * Toolbar setup for light-themed login screens, built on the same checks and options as
 * BasicCommonProcessor's setup. It also sets a back navigation icon, paints the toolbar with the
 * theme_light color, and colors a centered title white. It applies only to an AppCompatActivity
 * that implements ToolbarCommonProcessable and has a Toolbar under the login toolbar id; otherwise
 * nothing changes. When a screen also runs the shared onPostCreate setup, the later call's
 * settings win wherever the two overlap.
 */
package com.alibaba.cloudmeeting.login.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;

public class LoginTitleBarUtils {

    public static void initThemeLightTitleBar(@NonNull final Activity activity) {
        if (activity instanceof ToolbarCommonProcessable) {
            final View toolbarView = activity.findViewById(R.id.login_standard_toolbar);
            if (toolbarView instanceof Toolbar) {
                final Toolbar toolbar = (Toolbar) toolbarView;
                if (activity instanceof AppCompatActivity) {
                    final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    appCompatActivity.setSupportActionBar(toolbar);
                    appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

                    final ToolbarCommonProcessable tbcp = (ToolbarCommonProcessable) activity;

                    // The back icon is set whether or not isHomeAsUpEnable returns true.
                    toolbar.setNavigationIcon(R.drawable.ic_title_bar_back);

                    // The color resource is resolved through ContextCompat against the activity
                    // and wrapped as a solid background drawable.
                    int theme_light = ContextCompat.getColor(activity, R.color.theme_light);
                    Drawable drawable = new ColorDrawable(theme_light);
                    toolbar.setBackground(drawable);

                    if (tbcp.isHomeAsUpEnable()) {
                        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        final Drawable backIcon = tbcp.getCustomHomeAsUpDrawable();
                        if (backIcon != null) {
                            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(backIcon);
                        }
                    }

                    if (tbcp.isNoContentInsetStart()) {
                        // Integer.MIN_VALUE leaves the end inset unchanged, so only the start
                        // inset shrinks.
                        toolbar.setContentInsetsRelative(activity.getResources().getDimensionPixelSize(R.dimen.login_theme_content_inset_start_mini), Integer.MIN_VALUE);
                    }

                    if (tbcp.isNoElevation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0.f);
                    }

                    CharSequence titleToUse = tbcp.getToolbarDisplayTitle();
                    if (TextUtils.isEmpty(titleToUse)) {
                        titleToUse = activity.getTitle();
                    }

                    if (tbcp.isTitleCenter()) {
                        final TextView mockTitleView = (TextView) toolbar.findViewById(R.id.toolbar_mock_title);
                        mockTitleView.setText(titleToUse);
                        // Only the centered mock title gets an explicit white color; a plain
                        // toolbar title keeps its styled color.
                        mockTitleView.setTextColor(Color.WHITE);
                        mockTitleView.setVisibility(View.VISIBLE);
                        toolbar.setTitle("");
                    } else {
                        toolbar.setTitle(titleToUse);

                    }
                }
            }
        }
    }


}
