/*
 * Draws a rounded badge, red by default, at the top right of an image. A number of zero gives a
 * bare dot, 1 to 99 shows that number, above 99 shows "...", and a negative number shows no badge.
 * Construction reads the style attributes and adds extra left, right and top padding, and
 * onMeasure grows the measured size as well. setNumber stores the value, clears the radius and
 * requests a redraw. Each draw then rebuilds the badge rectangle and text position from the
 * measured width through updateBadgeParams, which restores a default radius for the chosen kind.
 * updateParentSize picks between corner and inward placement and reruns on every layout.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.obravex.uikit.R;

/**
 * An image view that draws a badge, either a dot or a number, at its top right corner.
 */
public class BadgeImageView extends AppCompatImageView {

    private static final int DEFAULT_TEXT_SIZE = 10;

    // Default badge color = red
    private static final int DEFAULT_BADGE_COLOR = 0xFFFF3334;
    private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_BORDER_WIDTH = 1;

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private int badgeColor;
    private int textColor;
    private int borderColor;
    private float borderWidth;

    private float textSize;
    private float badgeRadius;

    private boolean showBorder;
    private float textTop;
    private float textLeft;

    // badge counter number
    private String badgeText;
    private Paint borderPaint;
    private Paint paint;
    private RectF badgeRect;

    // size of the parent view
    private int parentWidth, parentHeight;

    /**
     * -1 hides the badge, 0 draws a dot, and a positive value draws text.
     */
    private int number = -1;
    /**
     * True places the badge flush at the right edge; false pulls it inward.
     */
    private boolean badgeOutside = true;

    // extra padding that makes room for the badge
    private static final int BADGE_TEXT_PADDING = 4;
    private float adjustHorizontalPadding;
    private float adjustTopPadding;
    private static final int ADJUST_TOP_PADDING = 4;
    private static final int ADJUST_HORIZONTAL_PADDING = 8;

    // radius for usual badge & points badge
    private static final int BADGE_RADIUS_WITH_TEXT = 7;
    private static final int BADGE_RADIUS_NO_TEXT = 4;

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeImageView);
        badgeColor = a.getColor(R.styleable.BadgeImageView_badge_color, DEFAULT_BADGE_COLOR);
        borderColor = a.getColor(R.styleable.BadgeImageView_border_color, DEFAULT_BORDER_COLOR);
        // Defaults are converted from dp at the display density, so the 10 dp text size is 20 px
        // at density 2.0.
        borderWidth = a.getDimension(R.styleable.BadgeImageView_border_width, dipToPixels(DEFAULT_BORDER_WIDTH));
        textColor = a.getColor(R.styleable.BadgeImageView_text_color, DEFAULT_TEXT_COLOR);
        textSize = a.getDimension(R.styleable.BadgeImageView_text_size, dipToPixels(DEFAULT_TEXT_SIZE));
        badgeRadius = a.getDimension(R.styleable.BadgeImageView_badge_radius, dipToPixels(BADGE_RADIUS_WITH_TEXT));
        showBorder = a.getBoolean(R.styleable.BadgeImageView_show_border, false);

        // These extras are truncated to int when added to the padding. At density 1.5 that is 6 px
        // on top and 12 px on each side.
        adjustTopPadding = dipToPixels(ADJUST_TOP_PADDING);
        adjustHorizontalPadding = dipToPixels(ADJUST_HORIZONTAL_PADDING);

        // make room for the badge
        setPadding(getPaddingLeft() + (int) adjustHorizontalPadding, getPaddingTop() + (int) adjustTopPadding,
                getPaddingRight() + (int) adjustHorizontalPadding, getPaddingBottom());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        badgeRect = new RectF();
    }

    /**
     * Stores the parent size and decides whether the badge can be drawn outside the image.
     * @param width
     * @param height
     */
    public void updateParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
        // A non-positive size, as when no caller has stored one and both fields are 0, leaves the
        // placement unchanged.
        if (parentWidth <= 0 || parentHeight <= 0) return;
        // The badge stays outside only if the parent leaves at least half its width and height to
        // spare. A parent 100 px wide, a view 90 px wide and a badge 24 px wide give 10 < 12, so
        // it moves inside. badgeRect here still holds the last computed size.
        if (parentWidth - getMeasuredWidth() < badgeRect.width() / 2f
                || parentHeight - getMeasuredHeight() < badgeRect.height() / 2f) {
            badgeOutside = false;
        } else {
            badgeOutside = true;
        }
        updateBadgeParams(number);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reruns the placement check with the stored parent size, since the measured size may have
        // changed.
        updateParentSize(parentWidth, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas);
    }

    /**
     * Draw the badge.
     */
    private void drawBadge(Canvas canvas) {
        if (number < 0) return;
        // Rebuilt on every draw so the rectangle follows the current measured width and radius.
        updateBadgeParams(number);

        // fill background
        paint.setColor(badgeColor);
        // The rectangle is 2 × badgeRadius tall with corners of badgeRadius, so its ends are
        // semicircles. For the dot, width equals height and the badge is a circle.
        canvas.drawRoundRect(badgeRect, badgeRadius, badgeRadius, paint);

        // draw border line
        if (showBorder) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(badgeRect, badgeRadius, badgeRadius, borderPaint);
        }

        // Zero is the dot and gets no text.
        if (number > 0) {
            // draw badge text
            paint.setColor(textColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(badgeText, textLeft, textTop, paint);
        }
    }

    private void updateBadgeParams(int number) {
        if (number < 0) return;

        if (number > 0) {
            // setNumber leaves the radius at 0, so text badges fall back to 7 dp here.
            if (badgeRadius <= 0) badgeRadius = dipToPixels(BADGE_RADIUS_WITH_TEXT);
            updateText(number);
            // text width truncated to whole pixels
            float badgeTextWidth = (int) paint.measureText(badgeText);
            float badgeTextPadding = dipToPixels(BADGE_TEXT_PADDING);
            // At density 2, text measuring 26 px gets 8 px of padding on each side, making the
            // badge 42 px wide.
            float badgeWidth = badgeTextPadding * 2 + badgeTextWidth;
            int width = getMeasuredWidth();
            if (badgeOutside) {
                // The top offsets of 10, 8, 6 and 4 are raw pixels, not dp. At density 2 with a 14
                // px radius and 20 px text, the rectangle spans 10 to 38 px and the text baseline
                // is 14 + 10 − 2 + 8 = 30 px.
                badgeRect.set(width - badgeWidth, 10, width, badgeRadius * 2 + 10);
                textTop = badgeRadius + textSize / 2 - dipToPixels(1) + 8;
                textLeft = width - badgeTextWidth - badgeTextPadding;
            } else {
                // Inside placement shifts the badge left by three text paddings beyond its own
                // width.
                float left = width - badgeWidth - badgeTextPadding * 3;
                badgeRect.set(left, 6, badgeWidth + left, badgeRadius * 2 + 6);
                textTop = badgeRadius + textSize / 2 - dipToPixels(1) + 4;
                textLeft = left + badgeTextPadding;
            }
        } else {
            // dot badge without text
            if (badgeRadius <= 0) badgeRadius = dipToPixels(BADGE_RADIUS_NO_TEXT);
            if (badgeOutside) {
                // left = width − padding − radius, so the dot's centre lies where the added right
                // padding begins.
                float left = getMeasuredWidth() - adjustHorizontalPadding - badgeRadius;
                badgeRect.set(left, 0, badgeRadius * 2 + left, badgeRadius * 2);
            } else {
                // Inside placement moves the dot two more radii to the left.
                float left = getMeasuredWidth() - adjustHorizontalPadding - badgeRadius * 3;
                badgeRect.set(left, 0, badgeRadius * 2 + left, badgeRadius * 2);
            }
        }
    }

    /**
     * Update text displayed.
     */
    private void updateText(int count) {
        // 100 and above share one label.
        if (count > 99) {
            badgeText = "...";
        } else {
            badgeText = String.valueOf(count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width grows by twice the truncated horizontal extra and height by the top extra, so 12
        // px and 6 px turn 48×48 into 72×54.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // expand the view to make room for the badge
        int width = getMeasuredWidth() + (int) adjustHorizontalPadding * 2;
        int height = getMeasuredHeight() + (int) adjustTopPadding;
        setMeasuredDimension(width, height);
    }

    private float dipToPixels(int dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public BadgeImageView setBadgeColor(int color) {
        badgeColor = color;
        return this;
    }

    public BadgeImageView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public BadgeImageView setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    /**
     * The setters do not invalidate, so their changes appear at the next draw.
     */
    public BadgeImageView setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    /**
     * The next setNumber call that changes the number resets this radius to 0.
     */
    public BadgeImageView setBadgeRadius(int badgeRadius) {
        this.badgeRadius = badgeRadius;
        return this;
    }

    public BadgeImageView showBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    public void setNumber(int number) {
        // An unchanged number returns early, keeping the radius and skipping the redraw.
        if (this.number == number) return;
        this.number = number;
        badgeRadius = 0;
        // postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void showBadge() {
        setNumber(0);
    }

    public void hideBadge() {
        setNumber(-1);
    }
}
