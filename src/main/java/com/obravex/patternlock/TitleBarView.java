/*
 * Builds a title bar view from an inflater and parent, then exposes its back button and title
 * text.
 */
package com.obravex.patternlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public interface TitleBarView {
    View createView(LayoutInflater inflater, ViewGroup parent);

    View getBackBtnView();

    TextView getTitleView();
}
