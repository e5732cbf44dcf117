/*
 * Lifecycle callbacks for a drawee controller, each keyed by controller id, with image info typed
 * as INFO.
 */
package com.obravex.imgcache.ui;

import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;

public interface ControllerListener<INFO> {

    void onFinalImageSet(
            String id,
            @Nullable INFO imageInfo,
            @Nullable Animatable animatable);

    void onIntermediateImageSet(String id, @Nullable INFO imageInfo);

    void onIntermediateImageFailed(String id, Throwable throwable);

    void onFailure(String id, Throwable throwable);

    void onRelease(String id);

    void onSubmit(String id, Object callerContext);
}
