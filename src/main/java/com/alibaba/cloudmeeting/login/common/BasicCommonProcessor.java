/*
 * Shared lifecycle helpers that login activities call from onCreate, onPostCreate and
 * onOptionsItemSelected. The pre-create and post-create hooks are empty, and onPostCreate runs the
 * toolbar setup. That setup acts only when the activity is an AppCompatActivity that implements
 * ToolbarCommonProcessable and whose layout holds a Toolbar under the login toolbar id. Menu
 * handling turns the toolbar's home (up) item into a back press, which pairs with the home-as-up
 * flag read during setup.
 */
package com.alibaba.cloudmeeting.login.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;

public class BasicCommonProcessor {

    public static void initPreOnCreate(@NonNull final Activity target) {
    }

    public static void initPostOnCreate(@NonNull final Activity target) {
    }

    /**
     * Runs after the content view exists, because the toolbar lookup uses findViewById on the
     * inflated layout.
     */
    public static void initOnPostCreate(final Activity activity) {
        initCommonToolbar(activity);
    }

    public static void initOptionsItemSelected(final Activity activity, @Nullable final MenuItem item) {
        // Only the home item is acted on; every other item is ignored here, and the caller still
        // runs its own handling.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    private static void initCommonToolbar(@NonNull final Activity activity) {
        // Each check below ends silently when it fails: a non-implementing activity, a missing or
        // non-Toolbar view, or a plain Activity leaves the window's action bar untouched.
        if (activity instanceof ToolbarCommonProcessable) {
            final View toolbarView = activity.findViewById(R.id.login_standard_toolbar);
            if (toolbarView instanceof Toolbar) {
                final Toolbar toolbar = (Toolbar) toolbarView;
                if (activity instanceof AppCompatActivity) {
                    final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    appCompatActivity.setSupportActionBar(toolbar);
                    // The built-in action bar title is hidden, and the title is instead written to
                    // the toolbar itself or to a centered mock TextView below.
                    appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

                    final ToolbarCommonProcessable tbcp = (ToolbarCommonProcessable) activity;
                    if (tbcp.isHomeAsUpEnable()) {
                        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        final Drawable backIcon = tbcp.getCustomHomeAsUpDrawable();
                        if (backIcon != null) {
                            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(backIcon);
                        }
                    }

                    if (tbcp.isNoContentInsetStart()) {
                        // Integer.MIN_VALUE tells Toolbar to leave that inset unchanged, so only
                        // the start inset is shrunk and the end inset keeps its value.
                        toolbar.setContentInsetsRelative(activity.getResources().getDimensionPixelSize(R.dimen.login_theme_content_inset_start_mini), Integer.MIN_VALUE);
                    }

                    // setElevation exists only from API 21 (Lollipop), hence the version guard.
                    if (tbcp.isNoElevation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0.f);
                    }

                    CharSequence titleToUse = tbcp.getToolbarDisplayTitle();
                    // A null or empty title from the interface falls back to the activity's own
                    // title.
                    if (TextUtils.isEmpty(titleToUse)) {
                        titleToUse = activity.getTitle();
                    }

                    // Centered titles need a TextView with the mock title id inside the toolbar;
                    // the toolbar's own title is blanked so that the title does not show twice.
                    if (tbcp.isTitleCenter()) {
                        final TextView mockTitleView = (TextView) toolbar.findViewById(R.id.toolbar_mock_title);
                        mockTitleView.setText(titleToUse);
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
