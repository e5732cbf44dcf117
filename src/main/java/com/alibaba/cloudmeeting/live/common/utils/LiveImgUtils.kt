/*
 * Binds live-room images to Fresco drawee views. The page background is sent through
 * LiveBgPostprocessor to be dimmed, while gift images get an auto-playing controller with an
 * ImageLoadControl listener. Each binding passes the view's current controller as the old one so
 * Fresco can reuse it, and a null view or URL is ignored.
 */
package com.alibaba.cloudmeeting.live.common.utils

import android.net.Uri

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

fun bindLivePageGg(draweeView: SimpleDraweeView?, url: String?) {
    if (draweeView == null || url == null) return
    // Any failure while building or binding leaves the view unchanged
    try {
        val uri = Uri.parse(url)
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setPostprocessor(LiveBgPostprocessor())
            .build()
        draweeView.controller = Fresco.newDraweeControllerBuilder()
            .setOldController(draweeView.controller)
            .setImageRequest(request)
            .build()
    } catch (e: Exception) {
    }
}

fun bindLiveGift(draweeView: SimpleDraweeView?, url: String?) {
    if (draweeView == null || url == null) return
    // A new listener on each call keeps the load state of each binding separate.
    bindLiveGift(draweeView, url, ImageLoadControl())
}

private fun bindLiveGift(
    draweeView: SimpleDraweeView,
    url: String,
    controllerListener: BaseControllerListener<ImageInfo>? = null
) {
    // Auto-play starts animations here as well as in ImageLoadControl.onFinalImageSet.
    draweeView.controller = Fresco.newDraweeControllerBuilder()
        .setAutoPlayAnimations(true)
        .setControllerListener(controllerListener)
        .setOldController(draweeView.controller)
        .setImageRequest(getGiftLoadImageRequest(url))
        .build()
}

private fun getGiftLoadImageRequest(url: String): ImageRequest? {
    // If parsing throws, null is returned and the controller is built without an image request.
    val uri = try {
        Uri.parse(url)
    } catch (e: Exception) {
        return null
    }
    return ImageRequestBuilder.newBuilderWithSource(uri).build()
}
