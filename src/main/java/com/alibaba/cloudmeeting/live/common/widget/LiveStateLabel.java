/*
 * Renders a live-state pill. setData sets the text, text size in sp, text colour and a left icon,
 * then applies padding and a rounded solid background built in code, so one label can be restyled
 * for each state by calling setData again.
 */
package com.alibaba.cloudmeeting.live.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obravex.uikit.util.UIHelper;

public class LiveStateLabel extends AppCompatTextView {
    public LiveStateLabel(@NonNull Context context) {
        super(context);
    }

    public LiveStateLabel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStateLabel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(int backgroundColor, int stringRes, int textColor, int drawableRes, int textSize) {
        setText(getContext().getResources().getString(stringRes));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setTextColor(textColor);
        int horizontalPadding = UIHelper.dp2px(getContext(), 8);
        int verticalPadding = UIHelper.dp2px(getContext(), 2);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // Zeros for the top, right and bottom slots leave only the left icon, and passing 0 as
        // drawableRes removes the icon too.
        setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        // Add space between icon and text.
        setCompoundDrawablePadding(UIHelper.dp2px(getContext(), 4));
        // A new GradientDrawable is built on each call and replaces the previous background. A 9
        // dp radius against 2 dp vertical padding gives the rounded pill shape.
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColor(backgroundColor);
        backDrawable.setCornerRadius(UIHelper.dp2px(getContext(), 9));
        setBackground(backDrawable);
    }
}
