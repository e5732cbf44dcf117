/*
 * Extends the support library's pull-to-refresh layout in two ways. A caller-supplied handler can
 * decide whether the child can still scroll up. A gesture that turns mostly sideways is also kept
 * from starting a pull. Each down event records the start point. Once a move goes farther sideways
 * than the touch slop, and farther sideways than vertically, the gesture is flagged. While
 * flagged, interception is declined until the next down, up or cancel clears the flag.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class AliSwipeRefreshLayout extends SwipeRefreshLayout {

    public AliSwipeRefreshLayout(Context context) {
        super(context);
        // mTouchSlop is final, so each constructor must assign it from the device's scaled slop.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AliSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        // With no handler set, the base class's own check is used.
        return mChildScrollUpHandler != null ? mChildScrollUpHandler.canChildScrollUp() : super.canChildScrollUp();
    }

    public interface ChildScrollUpHandler {
        boolean canChildScrollUp();
    }

    private ChildScrollUpHandler mChildScrollUpHandler;

    public void setChildScrollUpHandler(ChildScrollUpHandler mChildScrollUpHandler) {
        this.mChildScrollUpHandler = mChildScrollUpHandler;
    }

    private final int mTouchSlop;
    private float startY;
    private float startX;
    private boolean mIsVpDragger;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once flagged, the rest of the gesture is never intercepted, even if it later
                // turns vertical.
                if (mIsVpDragger) {
                    return false;
                }

                final float endY = ev.getY();
                final float endX = ev.getX();
                final float distanceX = Math.abs(endX - startX);
                final float distanceY = Math.abs(endY - startY);
                // With a slop of 8 px, a move of 20 px sideways and 5 px down is flagged. A move
                // of 10 px sideways and 20 px down goes on to the base class.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsVpDragger = false;
                break;
        }

        // Down, up and cancel also reach the base class so it keeps its own gesture tracking.
        return super.onInterceptTouchEvent(ev);
    }
}
