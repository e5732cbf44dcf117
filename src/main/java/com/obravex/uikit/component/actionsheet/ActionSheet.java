/*
 * Base for a bottom sheet overlaid on an activity: show builds a full-screen container with an
 * overlay background, adds the subclass's content view anchored to the bottom, and attaches it to
 * the window hidden. animateIn and animateOut then fade the container and slide the content, and
 * the container's visibility is what isShowing reports. Subclasses supply the content through
 * createContentView and react to dismissal by overriding onCancel2. show must run before the
 * animation methods or isShowing, since they all use the container and content it creates.
 */
package com.obravex.uikit.component.actionsheet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obravex.uikit.R;

public abstract class ActionSheet implements View.OnClickListener {

    private Context context;
    /**
     * Package-visible so subclasses' onClick overrides can tell a tap on the overlay from other
     * views.
     */
    ViewGroup container;
    private View contentView;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Used only when overlayResource is not a positive resource id.
     */
    private int overlayColor = 0xc0404040;
    private int overlayResource = 0;

    /**
     * Builds the views once; later calls do nothing while the container exists. The sheet stays
     * hidden (alpha 0, GONE) until animateIn is called.
     */
    public void show(Activity ctx) {
        if (container == null) {
            // The application context is kept only for loading the slide animations later.
            context = ctx.getApplicationContext();
            container = createContainer(ctx);
            container.setAlpha(0);
            container.setOnClickListener(this);
            contentView = createContentView(ctx, container);
            container.addView(contentView, createLayoutParams());
            // Giving the content a click listener keeps taps on it from falling through to the
            // container, whose click dismisses the sheet; the base onClick ignores any view but
            // the container.
            contentView.setOnClickListener(this);

            ctx.getWindow().addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setVisibility(View.GONE);
        }
    }

    /**
     * A positive overlayResource takes precedence; 0 keeps the flat overlay color.
     */
    protected ViewGroup createContainer(Context ctx) {
        FrameLayout res = new FrameLayout(ctx);
        res.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (overlayResource > 0) {
            res.setBackgroundResource(overlayResource);
        } else {
            res.setBackgroundColor(overlayColor);
        }

        return res;
    }

    /**
     * Content fills the width and sits at the bottom, sized to its own height.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    protected abstract View createContentView(Context ctx, ViewGroup parent);

    /**
     * The container becomes VISIBLE at the start of the 200 ms fade, so isShowing turns true as
     * soon as the animation begins.
     */
    public void animateIn() {
        ViewCompat.animate(container).alpha(1f).setDuration(200).withStartAction(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
            }
        }).start();

        // Loaded lazily and reused on later shows.
        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.actionsheet_slide_in_up);
        }

        // Clearing first stops a slide that is still running, so quick show/hide switches start
        // from a clean state.
        contentView.clearAnimation();
        contentView.startAnimation(slideInAnimation);
    }

    /**
     * GONE is set only when the 200 ms fade ends, so isShowing stays true while the sheet is
     * sliding out.
     */
    public void animateOut() {
        ViewCompat.animate(container).alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.GONE);
            }
        }).start();

        if (slideOutAnimation == null) {
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.actionsheet_slide_out_down);
        }

        contentView.clearAnimation();
        contentView.startAnimation(slideOutAnimation);
    }

    @Override
    public void onClick(View v) {
        // Only an overlay tap dismisses; it animates out and then reports cancellation through
        // onCancel2.
        if (v == container) {
            animateOut();
            onCancel2();
        }
    }

    protected void onCancel2() {
    }

    /**
     * Returns true when it started a dismissal, which lets a caller such as a back-press handler
     * consume the event.
     */
    public boolean hideIfShowing() {
        if (isShowing()) {
            animateOut();
            onCancel2();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }
}
