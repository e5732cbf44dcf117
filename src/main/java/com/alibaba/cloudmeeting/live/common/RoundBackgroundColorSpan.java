package com.alibaba.cloudmeeting.live.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import com.obravex.baseutil.Platform;
import com.obravex.uikit.util.UIHelper;

/**
 * Draws its text inside a rounded outline in bgColor, with the text itself in textColor at 12dp.
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;
    private int mSize;
    private int mRadius;
    private int paddingStartEnd, paddingTop, paddingBottom;


    public RoundBackgroundColorSpan(int bgColor, int textColor, int radius, int paddingTop, int paddingBottom, int paddingStartEnd) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.mRadius = radius;
        this.paddingStartEnd = paddingStartEnd;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        // Width is the text measured at the 12dp that draw uses, plus padding on both sides. draw
        // uses this stored value, so it depends on getSize having run first.
        float originalTextSize = paint.getTextSize();
        paint.setTextSize(UIHelper.dp2px(Platform.getContext(), 12));
        mSize = (int) (paint.measureText(text, start, end) + paddingStartEnd * 2);
        paint.setTextSize(originalTextSize);
        return mSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the rest of the line. Its color, stroke width and text size are
        // saved here and restored after drawing.
        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        float originalTextSize = paint.getTextSize();

        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UIHelper.dp2px(Platform.getContext(), 1));
        paint.setAntiAlias(true);

        // The outline runs from the ascent minus paddingTop to the descent plus paddingBottom
        // around the baseline y.
        canvas.drawRoundRect(new RectF(x, y - paddingTop + paint.ascent(), x + mSize, y + paint.descent() + paddingBottom), mRadius, mRadius, paint);
        paint.setColor(textColor);
        paint.setTextSize(UIHelper.dp2px(Platform.getContext(), 12));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // The text starts 5 px past the start padding.
        canvas.drawText(text, start, end, x + paddingStartEnd + 5, y, paint);
        paint.setColor(color);
        paint.setTextSize(originalTextSize);
    }
}
