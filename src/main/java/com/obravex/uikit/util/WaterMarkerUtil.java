package com.obravex.uikit.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.text.TextUtils;

/**
 * Builds the tile a watermark repeats: the text turned 30 degrees up from the left, on a
 * transparent ground with room to the next tile.
 */
public final class WaterMarkerUtil {

    private static final float ROTATE_DEGREES = -30f;

    private WaterMarkerUtil() {
    }

    /**
     * @param colorId  colour resource id of the text
     * @param textSize text size in pixels
     * @return the tile, or null for empty text or a text that measures nothing
     */
    public static Bitmap createWaterMarkerBitmap(String text, Resources resources, @ColorRes int colorId, int textSize) {
        if (TextUtils.isEmpty(text) || resources == null || textSize <= 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(colorId));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = Math.max(paint.measureText(text), bounds.width());
        float textHeight = bounds.height() > 0 ? bounds.height() : textSize;
        if (textWidth <= 0) {
            return null;
        }
        double radians = Math.toRadians(ROTATE_DEGREES);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        // The turned text's bounding box, plus a gap of two text heights to the next tile.
        int gap = textSize * 2;
        int width = (int) Math.ceil(textWidth * cos + textHeight * sin) + gap;
        int height = (int) Math.ceil(textWidth * sin + textHeight * cos) + gap;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(ROTATE_DEGREES, width / 2f, height / 2f);
        // Centre the text vertically on the tile's middle.
        float baseline = height / 2f - (bounds.top + bounds.bottom) / 2f;
        canvas.drawText(text, width / 2f, baseline, paint);
        return bitmap;
    }
}
