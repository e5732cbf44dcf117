/*
 * A drawee view that remembers its last URI so the controller can be rebuilt, either with
 * tap-to-retry switched on or off, or with a caller's listener. Each rebuild passes the current
 * controller to the builder as the old controller. The remaining overrides just delegate to the
 * superclass.
 */
package com.obravex.imgcache.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class SimpleDraweeWrapperView extends SimpleDraweeView {
    /**
     * Set by the two-argument setImageURI, which SimpleDraweeView's one-argument form also calls,
     * and by setControllerListener.
     */
    private Uri mUri;

    public SimpleDraweeWrapperView(Context context) {
        super(context);
    }

    public SimpleDraweeWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        mUri = uri;
        super.setImageURI(uri, callerContext);
    }


    public void setTapToRetryMode(boolean enable) {
        // Rebuilds the controller for mUri; if no URI has been set yet, mUri is null and the
        // controller has no image.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        setController(controllerBuilder.setTapToRetryEnabled(enable)
                .setUri(mUri)
                .setOldController(getController())
                .build());
    }

    /**
     * Each of these two methods starts from a fresh builder, so the one called last decides: a
     * listener set here is not kept by a later setTapToRetryMode, and tap-to-retry is not kept by
     * a later call here.
     */
    public void setControllerListener(Uri uri, com.facebook.drawee.controller.ControllerListener<ImageInfo> controllerListener) {
        mUri = uri;
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        setController(controllerBuilder.setOldController(getController()).setControllerListener(controllerListener).setUri(uri).build());
    }

    @Override
    public com.facebook.drawee.interfaces.DraweeController getController() {
        return super.getController();
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        super.setAspectRatio(aspectRatio);
    }

    @Override
    public float getAspectRatio() {
        return super.getAspectRatio();
    }

    @Override
    protected void onMeasure(int i, int i1) {
        super.onMeasure(i, i1);
    }
}
