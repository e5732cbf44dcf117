/*
 * A Fresco drawee view that retries failed loads by itself, up to MAX_RETRY_TIMES per image. Each
 * pipeline controller passed to setController gets a listener: a shown image resets the counter,
 * and an intermediate or final failure triggers retryIntermediateIfNeeded. A retry calls onClick
 * on an AbstractDraweeController, or else sets the stored URI again. setImageURI resets the
 * counter only when a different Uri object arrives.
 */
package com.obravex.imgcache.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class RetryableDraweeWrapperView extends SimpleDraweeView {
    /**
     * Allows four retries: the counter goes 0 to 4, and a fifth failure is left alone.
     */
    private static final int MAX_RETRY_TIMES = 4;
    private int mRetryTimes;
    /**
     * The controller last passed to the interface-typed setController, which the retry path uses.
     */
    private com.facebook.drawee.interfaces.DraweeController mController;
    /**
     * The last Uri given to the two-argument setImageURI, reused by the fallback retry.
     */
    private Uri mUri;

    public RetryableDraweeWrapperView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public RetryableDraweeWrapperView(Context context) {
        super(context);
    }

    public RetryableDraweeWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RetryableDraweeWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setController(com.facebook.drawee.interfaces.DraweeController controller) {
        // The superclass installs the controller first; the field then records it for the retry
        // path.
        super.setController(controller);
        this.mController = controller;

        // Only pipeline controllers get the retry listener; any other controller is stored but
        // never triggers a retry.
        if (controller instanceof PipelineDraweeController) {
            ((PipelineDraweeController) controller).addControllerListener(new com.facebook.drawee.controller.ControllerListener() {

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    // Any shown image, final or intermediate, gives later failures the full retry
                    // budget again.
                    resetRetryTimes(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    resetRetryTimes(id, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    // Intermediate and final failures draw on the same counter.
                    retryIntermediateIfNeeded();
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    retryIntermediateIfNeeded();
                }

                @Override
                public void onRelease(String id) {
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                }
            });
        }

    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        super.setImageURI(uri, callerContext);
        // super.setImageURI builds a controller and installs it through the setController
        // override, which attaches the listener. The test compares references, so an equal Uri in
        // a new object still resets the count, while the retry at the end of this class passes the
        // same object and keeps it.
        if (mUri != uri) {
            mUri = uri;
            mRetryTimes = 0;
        }
    }

    /**
     * Calls the superclass directly, so the override above does not run: mController is not
     * updated and no retry listener is attached.
     */
    public void setController(DraweeController controller) {
        super.setController(controller.createController());
    }

    private void resetRetryTimes(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        mRetryTimes = 0;
    }

    private void resetRetryTimes(String id, @Nullable ImageInfo imageInfo) {
        mRetryTimes = 0;
    }

    private void retryIntermediateIfNeeded() {
        // For example, after four failed attempts mRetryTimes is 4, so the fifth failure returns
        // here without retrying.
        if (mRetryTimes >= MAX_RETRY_TIMES) {
            return;
        }
        mRetryTimes++;

        // Retrying through the controller keeps its settings; otherwise the view rebuilds a
        // controller from mUri.
        if (mController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) mController).onClick();
        } else {
            // The single-argument setImageURI reaches the override with the same mUri object, so
            // the counter is not reset.
            setImageURI(mUri);
        }
    }
}
