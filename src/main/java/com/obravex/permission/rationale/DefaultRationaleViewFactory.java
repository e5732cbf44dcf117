package com.obravex.permission.rationale;

import android.content.Context;

import com.obravex.permission.R;

/**
 * Builds a {@link DefaultRationaleView} titled with the library's permission title; its buttons
 * fall back to the library's confirm and cancel texts.
 */
public class DefaultRationaleViewFactory implements RationaleViewFactory {

    @Override
    public RationaleView newRationView(Context context) {
        DefaultRationaleView view = new DefaultRationaleView();
        view.setTitle(context.getString(R.string.permission_title));
        return view;
    }
}
