/*
 * ViewPager whose swipe paging can be switched off at runtime through setScrollEnable; it is on by
 * default.
 */
package com.alibaba.cloudmeeting.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonScrollViewPager extends ViewPager {

    private boolean mIsScrollEnabled = true;

    public NonScrollViewPager(Context context) {
        super(context);
    }

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enabled) {
        mIsScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, nothing is intercepted, so child views still receive every touch.
        return mIsScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, drags are not consumed and never move pages; setCurrentItem still works
        // since it is not overridden.
        return mIsScrollEnabled && super.onTouchEvent(ev);
    }
}
