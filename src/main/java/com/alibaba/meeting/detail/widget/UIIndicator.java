/*
 * Draws a centred row of dots sized by a fixed dp radius and gap. setItemCount sets how many dots
 * there are and so the measured width, and setSelection picks the white dot. The other dots use
 * alpha 102 of 255, about 40%.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obravex.uikit.util.UIHelper;

/**
 * Page indicator: one dot per page, the selected page's dot opaque. Nothing is drawn for a single
 * page.
 */
public class UIIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mGap;
    private int mItemCount;
    private int mSelection;

    public UIIndicator(Context context) {
        this(context, null);
    }

    public UIIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mRadius = UIHelper.dp2px(context, 3);
        mGap = UIHelper.dp2px(context, 6);
    }

    public void setItemCount(int itemCount) {
        if (mItemCount != itemCount) {
            mItemCount = itemCount;
            // A new count changes the size, so layout is requested. A new selection only needs a
            // redraw.
            requestLayout();
            invalidate();
        }
    }

    public void setSelection(int selection) {
        mSelection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 dots with a 6 px radius and a 12 px gap give 36 + 24 = 60 px plus
        // padding. max keeps zero dots at zero width.
        int width = mItemCount * 2 * mRadius + Math.max(0, mItemCount - 1) * mGap + getPaddingLeft() + getPaddingRight();
        int height = 2 * mRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItemCount <= 1) {
            return;
        }
        int dotsWidth = mItemCount * 2 * mRadius + (mItemCount - 1) * mGap;
        // The row is centred in the whole view width, so padding changes only the measured size.
        float x = (getWidth() - dotsWidth) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mItemCount; i++) {
            // A selection outside 0 to count - 1 leaves every dot dim.
            mPaint.setColor(i == mSelection ? Color.WHITE : Color.argb(102, 255, 255, 255));
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
