/*
 * Fresco postprocessor that dims a decoded live-room background in place by painting a translucent
 * black layer over the bitmap, with a fixed cache key.
 */
package com.alibaba.cloudmeeting.live.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.request.BasePostprocessor

internal class LiveBgPostprocessor : BasePostprocessor(){

    private val cacheKey: SimpleCacheKey by lazy {
        SimpleCacheKey("/LiveBg")
    }

    /**
     * Alpha 0x66 out of 0xFF is about 40% black, so the image stays visible but darker.
     */
    private val color = Color.parseColor("#66000000")

    override fun process(bitmap: Bitmap?) {
        if (bitmap != null) {
            val canvas = Canvas(bitmap)
            canvas.save()
            canvas.drawColor(color)
            canvas.restore()
        }
    }

    /**
     * Every instance returns the same fixed key, so results from different instances count as
     * equivalent.
     */
    override fun getPostprocessorCacheKey(): CacheKey? {
        return cacheKey
    }

}
