/*
 * Draws a placeholder avatar: a filled circle in a colour picked from a fixed palette by the
 * name's hash, with the name's first letter in white at its centre. Both entry points set a new
 * NameAvatarDrawable, which fixes the letter and colour when built and sizes both to its bounds on
 * each draw.
 */
package com.obravex.utils

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * The same name always maps to the same one of these five colours.
 */
private val AVATAR_COLORS = intArrayOf(0xFF4A90E2.toInt(), 0xFF50B7A0.toInt(), 0xFFF5A623.toInt(), 0xFF9B7BDF.toInt(), 0xFFE8696B.toInt())

/**
 * Shows a round avatar with the first letter of [name]; the colour follows the name.
 */
fun ImageView.setAvatar(name: String?) {
    setImageDrawable(NameAvatarDrawable(name ?: ""))
}

fun loadAvatar(imageView: ImageView, name: String?) = imageView.setAvatar(name)

private class NameAvatarDrawable(name: String) : Drawable() {
    // A blank or empty name gives an empty letter, so only the circle is drawn.
    private val letter = name.trim().take(1).uppercase()
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // floorMod keeps the index in 0..4 for negative hashes too: a hash of -7 gives 3, where %
        // would give -2. The hash is taken from the untrimmed name.
        color = AVATAR_COLORS[Math.floorMod(name.hashCode(), AVATAR_COLORS.size)]
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        val radius = Math.min(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint)
        textPaint.textSize = radius
        // The ascent is negative, so subtracting half of descent plus ascent lowers the baseline
        // until the glyph's middle sits on the circle's centre.
        canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The filter reaches the circle only; the letter stays white.
        circlePaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
