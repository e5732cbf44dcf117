/*
 * Bottom sheet dialog that, when given a positive maxHeight, sets both the sheet's peek height and
 * the window height to it and pins the window to the bottom. For example, with maxHeight 600 the
 * peek height is 600 px and the window is full-width and 600 px tall.
 */
package com.obravex.uiskeleton.baseui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class FixedHeightBottomSheetDialog extends BottomSheetDialog {

    private BottomSheetBehavior<View> sheetBehavior;
    /**
     * Zero or negative leaves the default bottom sheet sizing untouched.
     */
    private int maxHeight = -1;

    public FixedHeightBottomSheetDialog(@NonNull Context context, int theme, int maxHeight) {
        super(context, theme);
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call also caches the behavior in sheetBehavior, which the next line relies on.
        if (getSheetBehavior() == null || maxHeight <= 0) {
            return;
        }
        sheetBehavior.setPeekHeight(maxHeight);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    public BottomSheetBehavior getSheetBehavior() {
        if (sheetBehavior != null) {
            return sheetBehavior;
        }
        // Looks up the design library's sheet view. A null result is not cached, so a later call
        // tries again.
        View bottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return null;
        }
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        return sheetBehavior;
    }
}
