/*
 * Inflates a given layout resource without a parent view, returning null when no context is given.
 */
package com.alibaba.cloudmeeting.appbase.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class SingleChoiceView {
    private String option;

    public View getView(Context context, int layoutId) {
        if (context != null) {
            return LayoutInflater.from(context).inflate(layoutId, null);
        }
        return null;
    }
}
