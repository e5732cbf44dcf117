/*
 * Static helpers that run short view animations, 200 ms each: slides in or out by the view's own
 * height, and alpha fades. Because fillAfter is false, each animation leaves nothing behind when
 * it ends; the view returns to its laid-out position and full opacity. Callers must set visibility
 * themselves to make a slide-out or fade-out stick.
 */
package com.alibaba.meeting.detail.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 平移及渐变动画效果
 */

public class AnimateUtils {

    /**
     * Duration of every animation here, in milliseconds.
     */
    private static final int DURATION = 200;
    /**
     * 在父控件中从上方滑入动画
     */
    public static void slideFromTopInAnimate(View view) {
        // Offsets are absolute pixels taken from getHeight() at call time. For example, height 120
        // moves the view from y = -120 to 0. An unmeasured view has height 0 and does not move.
        TranslateAnimation slideFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -view.getHeight(),
                Animation.ABSOLUTE, 0);

        slideFromTop.setDuration(DURATION);
        // With fill-after off, the view snaps back to its layout state when the animation
        // finishes.
        slideFromTop.setFillAfter(false);
        view.startAnimation(slideFromTop);
    }

    public static void slideFromBottomInAnimate(View view) {
        // Enters from below. For example, height 120 starts the view at y = +120 and moves it up
        // to 0.
        TranslateAnimation slideFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, view.getHeight(),
                Animation.ABSOLUTE, 0);

        slideFromTop.setDuration(DURATION);
        slideFromTop.setFillAfter(false);
        view.startAnimation(slideFromTop);

    }

    /**
     * 在父控件中从上方滑出去
     */
    public static void slideOutFromTop(View view) {
        // Exits upward from 0 to -height. Once the animation ends the view reappears in place
        // unless the caller hides it.
        TranslateAnimation slideFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -view.getHeight());

        slideFromTop.setDuration(DURATION);
        slideFromTop.setFillAfter(false);
        view.startAnimation(slideFromTop);
    }

    /**
     * Exits downward from 0 to +height, with the same snap-back as slideOutFromTop.
     */
    public static void slideOutFromBottom(View view) {
        TranslateAnimation slideFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, view.getHeight());

        slideFromTop.setDuration(DURATION);
        slideFromTop.setFillAfter(false);
        view.startAnimation(slideFromTop);
    }

    /**
     * 渐隐渐出动画效果
     */
    public static void fadeInView(View view) {
        // Fades from transparent to opaque; it does not change the view's visibility flag.
        AlphaAnimation fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
        fadeInAlpha.setDuration(DURATION);
        fadeInAlpha.setFillAfter(false);
        view.startAnimation(fadeInAlpha);
    }

    public static void fadeOutView(View view) {
        // Once the fade-out ends the view is fully opaque again, because fill-after is off.
        AlphaAnimation fadeOutAlpha = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAlpha.setDuration(DURATION);
        fadeOutAlpha.setFillAfter(false);
        view.startAnimation(fadeOutAlpha);
    }

}
