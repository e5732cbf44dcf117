/*
 * Options an activity supplies to the shared toolbar setup: title, up button, title centering,
 * start inset and elevation.
 */
package com.alibaba.cloudmeeting.login.common;

import android.graphics.drawable.Drawable;

public interface ToolbarCommonProcessable {

    String getToolbarDisplayTitle();

    boolean isHomeAsUpEnable();

    boolean isTitleCenter();

    boolean isNoContentInsetStart();

    boolean isNoElevation();

    Drawable getCustomHomeAsUpDrawable();
}
