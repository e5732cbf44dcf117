/*
 * Draws a span's text at a fixed 12dp size inside a rounded, outlined rectangle, with colors,
 * corner radius and padding chosen by the caller. getSize measures the text and stores the width
 * in mSize, and draw uses that width for the rectangle, so draw depends on getSize having run for
 * the same text. Both methods put the paint's text size back afterwards, and draw also restores
 * its color, so the text that follows keeps the host paint's settings.
 */
package com.alibaba.meeting.detail.activity.plugins;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import com.obravex.baseutil.Platform;
import com.obravex.uikit.util.UIHelper;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;
    /**
     * The width from the last getSize call: the text width at 12dp plus padding on both sides.
     */
    private int mSize;

    private int paddingStartEnd;
    private int mRadius;

    private int paddingTop;
    private int paddingBottom;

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
    public int getSize(@NonNull Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        float textSize = paint.getTextSize();
        paint.setTextSize(UIHelper.dipToPixels(Platform.getContext(), 12));
        // Example: text measuring 40px with paddingStartEnd 8 gives 40 + 16 = 56.
        mSize = (int) (paint.measureText(text, start, end) + paddingStartEnd*2);
        paint.setTextSize(textSize);
        return mSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {

        // 获取当前画笔颜色
        int c = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        float textSize = paint.getTextSize();

        // 绘制背景
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE); //空心矩形
        paint.setStrokeWidth(UIHelper.dipToPixels(Platform.getContext(), 1));
        paint.setAntiAlias(true);            // 消除锯齿

        // ascent and descent are read before the text size switches to 12dp, so the box height
        // follows the surrounding line's font plus the paddings. Example: y 100, ascent -30,
        // descent 8 and both paddings 4 give a box from 66 to 112.
        RectF rectF = new RectF(x, y - paddingTop + paint.ascent(), x + mSize, y + paint.descent() + paddingBottom);
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);//第二个参数是x半径，第三个参数是y半径

        //绘制文字
        paint.setColor(textColor);

        paint.setTextSize(UIHelper.dipToPixels(Platform.getContext(), 12));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // The text starts 5px past the start padding and sits on the line's baseline y.
        canvas.drawText(text, start, end, x + paddingStartEnd + 5, y, paint);

        // 恢复画笔颜色
        paint.setColor(c);
        paint.setTextSize(textSize);
    }
}
