/*
 * Draws a spinning bitmap, optionally over a static overlay bitmap, by invalidating itself again
 * about every 15 ms on the main thread. Each draw advances angle by step, draws the overlay
 * unrotated and the main bitmap rotated about its centre, then schedules the next invalidate.
 * Drawing and scheduleRedraw thus form a loop, which a constructor starts.
 */
package com.obravex.imageviewer.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.drawable.DrawableUtils;

public class CustomBitmapDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mainBitmap;
    private Bitmap overlayBitmap;
    private int lowerBound = Integer.MIN_VALUE;
    private int upperBound = 0x800080ff;
    private int padding = 10;
    private int strokeWidth = 20;
    private int level = 0;
    private int angle;
    private boolean enabled = false;
    private int step = 10;
    /**
     * The handler is bound to the main looper, so the posted invalidateSelf runs on the UI thread
     * whichever thread constructs the drawable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CustomBitmapDrawable(Bitmap mainBitmap) {
        this.mainBitmap = mainBitmap;
        scheduleRedraw();
    }

    public CustomBitmapDrawable(Bitmap mainBitmap, Bitmap overlayBitmap) {
        this.mainBitmap = mainBitmap;
        this.overlayBitmap = overlayBitmap;
        scheduleRedraw();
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
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // With step 10 the counter wraps after 100 frames: 1000 stays and 1010 becomes 10. One
        // full turn therefore takes 100 draws, at least 1.5 s at the 15 ms delay.
        angle = angle + step;
        angle = angle > 1000 ? angle - 1000 : angle;
        drawBitmaps(canvas, angle);
        scheduleRedraw();
    }

    private void scheduleRedraw() {
        // When the drawable is invisible, no further invalidate is posted, so the loop stops until
        // something else triggers draw.
        if (!isVisible()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateSelf();

            }
        }, 15);
    }

    private void drawBitmaps(Canvas canvas, int angle) {
        /*angle从1~1000，映射到1~360度*/
        Rect rect = getBounds();
        // For example, angle 250 gives 90 degrees; postRotate with the negated value turns the
        // bitmap counter-clockwise.
        float angleRatio = angle * 0.36f;
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            // The overlay is centred in the bounds, then shifted right and up by padding. For
            // example, 200 by 200 bounds and a 100 by 100 overlay with padding 10 place it at (60,
            // 40).
            canvas.drawBitmap(overlayBitmap,
                    (rect.left + padding + rect.width() / 2 - overlayBitmap.getWidth() / 2),
                    (rect.top - padding + rect.height() / 2 - overlayBitmap.getHeight() / 2),
                    paint);
        }
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            int left = (rect.left + padding + rect.width() / 2 - mainBitmap.getWidth()
                    + mainBitmap.getWidth());
            int top = (rect.top - padding + rect.height() / 2 - mainBitmap.getHeight()
                    + mainBitmap.getHeight());
            Matrix matrix = new Matrix();
            // Moves the bitmap centre to the origin so the rotation pivots on it, then places that
            // centre at (left, top).
            matrix.postTranslate(-mainBitmap.getWidth() / 2, -mainBitmap.getHeight() / 2);
            matrix.postRotate(-angleRatio);
            matrix.postTranslate(left, top);
            canvas.drawBitmap(mainBitmap, matrix, paint);
        }
    }
}
