/*
 * Implements ImageEngine on Fresco drawee views. Both thumbnail calls, static and GIF, go to
 * `loadDraweeImage`, and both full-size calls go to `loadPhotoImage`. Each helper builds a drawee
 * hierarchy, an ImageRequest resized to the requested bounds, and a controller, then sets them on
 * the view. A view of the wrong class or a null uri makes the call do nothing, and exceptions are
 * logged rather than thrown, so callers get no failure signal.
 */
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.obravex.common.log.LiteLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zhihu.matisse.engine.ImageEngine;

import me.relex.photodraweeview.PhotoDraweeView;

public class FrescoEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Static and GIF thumbnails share one path. The controller auto-plays animations, so a GIF
        // animates in its grid cell.
        this.loadDraweeImage(context, resize, placeholder, imageView, uri);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        this.loadDraweeImage(context, resize, placeholder, imageView, uri);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        this.loadPhotoImage(context, resizeX, resizeY, imageView, uri);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        this.loadPhotoImage(context, resizeX, resizeY, imageView, uri);
    }

    @Override
    public boolean supportAnimatedGif() {
        // True because both loaders turn on auto-play for animations.
        return true;
    }

    private void loadDraweeImage(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Any other ImageView type is skipped without a message.
        if(imageView instanceof SimpleDraweeView && uri != null) {
            try {
                // The one placeholder drawable also serves as the failure and retry image. All
                // four layers are center-cropped, so every cell keeps the same filled shape
                // whatever state it is in.
                GenericDraweeHierarchy hierarchy = (new GenericDraweeHierarchyBuilder(context.getResources())).setPlaceholderImage(placeholder).setFailureImage(placeholder).setRetryImage(placeholder).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setRetryImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
                // The square resize lets the pipeline decode a large photo near the cell size
                // instead of at full resolution.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(resize, resize)).setProgressiveRenderingEnabled(true).build();
                // With tap-to-retry on, a failed load shows the retry image and reloads when
                // tapped.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true).build();
                ((SimpleDraweeView) imageView).setHierarchy(hierarchy);
                ((SimpleDraweeView) imageView).setController(controller);
            } catch (Exception e) {
                // Only logged at debug level. The view keeps whatever it showed before if the
                // failure came before setHierarchy.
                LiteLogger.debugThrowable("Image Choose", e.getMessage(), e);
            }

        }
    }

    private void loadPhotoImage(Context context, int resizeX, int resizeY, final ImageView imageView, Uri uri) {
        // The full-size path needs the zoomable view type, because the listener below calls
        // `update` on it.
        if(imageView instanceof PhotoDraweeView && uri != null) {
            try {
                // FIT_CENTER shows the whole image for zooming, unlike the center-cropped
                // thumbnails. No placeholder drawable is set here.
                GenericDraweeHierarchy hierarchy = (new GenericDraweeHierarchyBuilder(context.getResources())).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setRetryImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(resizeX, resizeY)).setProgressiveRenderingEnabled(true).build();
                // The view's current controller is handed to the builder as the old controller, so
                // it can be reused instead of built from scratch.
                AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true).setOldController(((PhotoDraweeView) imageView).getController()))
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                // A null ImageInfo gives no size to pass on, so the view is left
                                // as it is.
                                if (imageInfo == null) {
                                    return;
                                }
                                // Let the zoomable view adopt the decoded image's dimensions
                                ((PhotoDraweeView) imageView).update(imageInfo.getWidth(), imageInfo.getHeight());
                            }
                        }).build();
                ((PhotoDraweeView) imageView).setHierarchy(hierarchy);
                ((PhotoDraweeView) imageView).setController(controller);
            } catch (Exception e) {
                // Unlike the thumbnail path, this logs at error level and drops the stack trace.
                LiteLogger.error("Image Preview", e.getMessage());
            }

        }
    }
}
