package com.obravex.h5plugin.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens over an activity (with its height) and when it closes, from the
 * part of the window the keyboard covers.
 */
public class KeyboardVisibleDetector {

    public interface KeyboardVisibleListener {
        void showKeyboard(int keyboardHeight);

        void dismissKeyboard();
    }

    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int keyboardHeight;

    /**
     * Watches the activity's window until stop; a new start replaces the earlier watch. A covered
     * strip of 100dp or more counts as the keyboard.
     */
    public void start(Activity activity, final KeyboardVisibleListener listener) {
        stop();
        final View root = activity.getWindow().getDecorView();
        final int threshold = Math.round(100 * activity.getResources().getDisplayMetrics().density);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int covered = root.getRootView().getHeight() - visible.bottom;
                if (covered >= threshold) {
                    // Reported again only when the height changes, e.g. on a switch to another keyboard.
                    if (covered != keyboardHeight) {
                        keyboardHeight = covered;
                        listener.showKeyboard(covered);
                    }
                } else if (keyboardHeight > 0) {
                    keyboardHeight = 0;
                    listener.dismissKeyboard();
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        rootView = root;
    }

    public void stop() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
        keyboardHeight = 0;
    }
}
