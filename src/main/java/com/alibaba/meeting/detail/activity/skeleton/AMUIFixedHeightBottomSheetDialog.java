/*
 * A bottom sheet dialog that can be pinned to a fixed height. When it is built with a positive
 * pick height, onCreate uses it as the sheet's peek height and also sizes the window to that
 * height, full width and anchored at the bottom edge. getBottomSheetBehavior finds the sheet's
 * behavior through the design_bottom_sheet view and caches it, and onCreate relies on that cache
 * being filled. A pick height of zero or less leaves the stock BottomSheetDialog sizing in place.
 */
package com.alibaba.meeting.detail.activity.skeleton;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 固定显示高度，可下滑进行隐藏
 */

public class AMUIFixedHeightBottomSheetDialog extends BottomSheetDialog {

    /**
     * -1 means no fixed height; onCreate applies sizing only when this is greater than zero.
     */
    private int mPickHeight = -1;
    /**
     * Filled lazily by getBottomSheetBehavior after the first lookup that finds the sheet view;
     * null until then.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;

    public AMUIFixedHeightBottomSheetDialog(@NonNull Context context, int theme, int pickHeight) {
        super(context, theme);
        mPickHeight = pickHeight;
    }

    protected AMUIFixedHeightBottomSheetDialog(@NonNull Context context, int pickHeight, boolean cancelable,
                                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mPickHeight = pickHeight;

    }

    public AMUIFixedHeightBottomSheetDialog(@NonNull Context context) {
        // A pick height of -1 turns the fixed-height sizing off, so this behaves as a plain
        // BottomSheetDialog.
        this(context, 0, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The getBottomSheetBehavior() call also fills mBottomSheetBehavior, which is why the next
        // line can use the field directly once this check passes.
        if (getBottomSheetBehavior() != null && mPickHeight > 0 ) {
            mBottomSheetBehavior.setPeekHeight(mPickHeight);

            Window window = getWindow();
            if (window == null) {
                return;
            }

            // Window height matches the peek height. For example, pickHeight 600 gives a
            // full-width window 600 px tall sitting on the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mPickHeight);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Returns the cached behavior if there is one. Otherwise it looks up the design_bottom_sheet
     * view in the window and attaches to its BottomSheetBehavior. When the view isn't found it
     * returns null and caches nothing, so a later call tries again.
     */
    public BottomSheetBehavior getBottomSheetBehavior() {
        if (mBottomSheetBehavior != null) {
            return mBottomSheetBehavior;
        }

        View layout = getWindow().findViewById(R.id.design_bottom_sheet);
        if (layout == null) {
            return null;
        }
        mBottomSheetBehavior = BottomSheetBehavior.from(layout);

        return mBottomSheetBehavior;
    }

}
