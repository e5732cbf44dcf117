/*
 * A text view that sizes its width to its text, up to a cap derived from the screen width. The cap
 * is fixed at construction. After each layout pass, and once the queue goes idle after a non-null
 * setText, checkLayoutSize writes either the text width plus padding or the cap into the layout
 * params.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.obravex.uikit.util.UIHelper;

/**
 * Description: 自适应布局长度
 */

public class MeetingEntryTextView extends AppCompatTextView {
    private static final String TAG = "AutoLayoutTextView";

    private int mMaxLayoutWidth = 0;

    public MeetingEntryTextView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MeetingEntryTextView(Context context) {
        this(context, null);
    }

    public MeetingEntryTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {

        DisplayMetrics screenSize = getContext().getResources()
                .getDisplayMetrics();
        int screenWidth = screenSize.widthPixels;

        int subItemWidth = UIHelper.dip2px(context, 36);

        // Screen width minus two 16dp side margins, an 8dp gap and a 36dp item. For example, if
        // those come to 48, 24 and 108 pixels on a 1080-pixel screen, this gives 852, and the next
        // line lowers it to 648 (60% of the screen).
        mMaxLayoutWidth = screenWidth - UIHelper.dp2px(context, 16) * 2 - UIHelper.dp2px(context, 8) - subItemWidth;
        mMaxLayoutWidth = (int)Math.min(mMaxLayoutWidth, 0.6f * screenWidth);

        this.setMaxWidth(mMaxLayoutWidth);
    }

    /**
     * Ignores maxpixels and always reapplies the computed cap, so outside calls cannot change it.
     */
    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(mMaxLayoutWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        checkLayoutSize();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if(text != null)
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                checkLayoutSize();
                // Returning false removes the handler after it has run once.
                return false;
            }
        });
    }

    private void checkLayoutSize() {
        // Measures the whole text as one line with the current paint, so wrapping is ignored. A
        // result at or above the cap clamps to the cap, which does not add padding.
        float l = this.getPaint().measureText(this.getText().toString());
        if(l >= mMaxLayoutWidth)
            this.getLayoutParams().width = mMaxLayoutWidth;
        else
            this.getLayoutParams().width = (int)(l + this.getPaddingStart() + this.getPaddingEnd());
    }

}
