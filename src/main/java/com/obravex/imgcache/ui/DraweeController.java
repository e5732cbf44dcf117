/*
 * Subclasses build the Fresco controller installed by RetryableDraweeWrapperView.
 */
package com.obravex.imgcache.ui;

import com.facebook.drawee.controller.AbstractDraweeController;

public abstract class DraweeController {
    protected abstract AbstractDraweeController createController();
}
