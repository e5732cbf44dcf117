/*
 * Draws a placeholder bitmap centred in the drawable, either at its own pixel size or scaled into
 * a rectangle that computeFitBounds computes once in the constructor. When fitted is requested but
 * no usable fit rectangle exists, drawing falls back to the unscaled path.
 */
package com.obravex.imageviewer.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.DrawableUtils;

public class HolderPlaceBitDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int lowerBound = Integer.MIN_VALUE;
    private int upperBound = 0x800080ff;
    private int padding = 10;
    private int strokeWidth = 20;
    private int level = 0;
    private boolean enabled = false;
    private Rect bounds;
    private boolean fitted = false;

    public HolderPlaceBitDrawable(Bitmap bitmap, Rect bounds, boolean fitted) {
        this.bitmap = bitmap;
        this.bounds = computeFitBounds(bounds, bitmap);
        this.fitted = this.bounds == null ? false : fitted;
    }

    /**
     * Keeps one side of bounds and derives the other from the bitmap's aspect ratio, so the result
     * covers bounds with its origin at (0,0). For example, 300 by 200 bounds and a square bitmap
     * give 300 by 300. A null bitmap, or null or empty bounds, returns bounds as given.
     */
    public static Rect computeFitBounds(Rect bounds, Bitmap bm) {
        if (bm != null && bounds != null && !bounds.isEmpty()) {
            int w = bounds.width();
            int h = bounds.height();
            int bmW = bm.getWidth();
            int bmH = bm.getHeight();
            float bmRatio = (bmH * 1.0f) / bmW;
            float ratio = (h * 1.0f) / w;
            if (bmRatio > ratio) {
                h = (int) (bmH * w * 1.0f / bmW);
            } else {
                w = (int) (bmW * h * 1.0f / bmH);
            }
            return new Rect(0, 0, w, h);
        }
        return bounds;
    }

    @Override
    public boolean getPadding(Rect rect) {
        rect.set(padding, padding, padding, padding);
        return padding != 0;
    }

    @Override
    protected boolean onLevelChange(int level) {
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return DrawableUtils.getOpacityFromColor(paint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (fitted && bounds != null && !bounds.isEmpty()) {
            // Centres the fit rectangle relative to the canvas origin, using only the width and
            // height of getBounds(). offsetTo moves the stored rectangle but keeps its size, so
            // repeated draws agree.
            int left = getBounds().width() / 2 - bounds.width() / 2;
            int top = getBounds().height() / 2 - bounds.height() / 2;
            bounds.offsetTo(left, top);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    bounds, paint);
        } else {
            // Unfitted bitmaps are drawn at pixel size and centred the same way; for example, a
            // 100 by 100 bitmap in 300 by 300 bounds lands at (100, 100).
            int left = (getBounds().width() / 2 - bitmap.getWidth() / 2);
            int top = (getBounds().height() / 2 - bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }
}
