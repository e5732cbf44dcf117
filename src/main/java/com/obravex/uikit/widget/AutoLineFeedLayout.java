package com.obravex.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.uikit.R;

/**
 * Places children left to right and starts a new line when the next child would pass the right
 * bound.
 */
public class AutoLineFeedLayout extends ViewGroup {
    public float horizontal_spacing = 0;//每行水平Item间距
    public float vertical_spacing = 0;//每行垂直Item间距

    public AutoLineFeedLayout(Context context) {
        super(context);
    }

    public AutoLineFeedLayout(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public AutoLineFeedLayout(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.AutoLineFeedLayout);
            horizontal_spacing = ta.getDimension(R.styleable.AutoLineFeedLayout_horizontal_spacing,0);
            vertical_spacing = ta.getDimension(R.styleable.AutoLineFeedLayout_vertical_spacing,0);
            ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View child = getChildAt(i);
            // Each child is measured at its layout-params height (exact when given in pixels,
            // wrap_content or match_parent within this layout's padded height), with an
            // unconstrained width.
            int childheight = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
            int chilidwidth = MeasureSpec.makeMeasureSpec(
                    LayoutParams.WRAP_CONTENT,MeasureSpec.UNSPECIFIED);
            child.measure(chilidwidth,childheight);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b) {
        int count = getChildCount();
        int lineWidth = getPaddingLeft();
        int lineHeight = getPaddingTop();

        //每一行的高度
        int height = 0;
        for(int j=0;j<count;j++){
            View child = getChildAt(j);
            int childwidth = child.getMeasuredWidth();
            int childheight = child.getMeasuredHeight();
            // Children are placed in this layout's own coordinates, so the bound is its width less
            // the right padding. A child whose right edge would go past it moves to a new line.
            if( lineWidth+childwidth>r-l-getPaddingRight() ){
                lineWidth=getPaddingLeft();
                // The next line starts below the tallest child of the finished line plus the
                // spacing. For example, top 10, tallest 40 and spacing 8 give 58. The compound
                // assignment truncates fractional spacing to int.
                lineHeight += height+vertical_spacing;
                height=0;
            }

            child.layout(lineWidth,lineHeight,lineWidth+childwidth,lineHeight+childheight);

            // Horizontal spacing is truncated to whole pixels before being added.
            lineWidth += childwidth + (int) horizontal_spacing;

            // Tracks the tallest child on the current line for the next line break.
            if(height<childheight)
                height=childheight;

        }
    }
}
