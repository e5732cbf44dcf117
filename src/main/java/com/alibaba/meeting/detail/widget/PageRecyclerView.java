/*
 * A RecyclerView that builds through its three-argument constructor and returns the platform's
 * fling and touch results unchanged; the added getLayoutManager calls discard their results, so
 * scrolling behaves as in a plain RecyclerView.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PageRecyclerView extends RecyclerView {

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        getLayoutManager();
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        getLayoutManager();
        return result;
    }
}
