/*
 * ClickableSpan that leaves click handling to subclasses and draws its text without an underline.
 */
package com.alibaba.cloudmeeting.widget;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * @desc 无下划线的ClickableSpan
 */
public abstract class NoUnderLineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Skipping super also skips the default link colour.
        ds.setUnderlineText(false);
    }
}
