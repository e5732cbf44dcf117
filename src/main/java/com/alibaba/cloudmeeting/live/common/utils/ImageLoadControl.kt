/*
 * Fresco controller listener for gift images: when the final image arrives it records that loading
 * finished and starts any animation, and when an intermediate or final load fails it logs a
 * warning under the LiveBiz category. bindLiveGift creates a fresh instance on each call, so this
 * state belongs to one view binding.
 */
package com.alibaba.cloudmeeting.live.common.utils

import android.graphics.drawable.Animatable

import com.obravex.common.log.Logger
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

class ImageLoadControl : BaseControllerListener<ImageInfo>() {

    companion object {
        private const val TAG = "GiftLoadControl"
    }

    private var isLoaded = false
    private var retryNum = 0

    override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
        isLoaded = true
        // Fresco passes a null animatable for static images, so only animated ones are started
        // here.
        animatable?.start()
    }

    override fun onIntermediateImageFailed(id: String, throwable: Throwable) {
        super.onIntermediateImageFailed(id, throwable)
        Logger.warn(
            "LiveBiz",
            TAG,
            "onIntermediateImageFailed loading $id"
        )
    }

    override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {

    }

    override fun onFailure(id: String, throwable: Throwable) {
        Logger.warn(
            "LiveBiz",
            TAG,
            "Error loading $id"
        )
        throwable.printStackTrace()
    }
}
