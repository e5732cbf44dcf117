/*
 * Pads the items of a RecyclerView grid so that columns get equal widths and adjacent columns are
 * mGridSpacePx apart, with no padding on the outer edges. getItemOffsets works out the total
 * shrink per item from the parent width and splits it between the left and right sides by column.
 */
package com.alibaba.meeting.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mGridSize;
    private int mGridSpacePx;
    /**
     * Set after a first-column item so that the next item gets left = space - padding; this relies
     * on items being offset in adapter order.
     */
    private boolean mNeedLeftSpacing = false;

    public GridItemDecoration(int gridSpacePx, int gridSize) {
        mGridSpacePx = gridSpacePx;
        mGridSize = gridSize;
    }

    public void setGridSize(int size) {
        mGridSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with width 1000, space 20 and 4 columns: frameWidth = 940 / 4 = 235 and padding
        // = 250 - 235 = 15, so each item gives up 15 px in total. The grid size must be non-zero.
        int frameWidth = (int) ((parent.getWidth() - (float)mGridSpacePx * (mGridSize - 1)) / mGridSize);
        int padding = parent.getWidth() / mGridSize - frameWidth;
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (itemPosition < mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = mGridSpacePx;
        }
        // Continuing the example: column 0 gets 0 + 15, column 1 gets 5 + 10, column 2 gets 10 + 5
        // and column 3 gets 15 + 0, so every gap adds up to 20.
        if (itemPosition % mGridSize == 0) {
            outRect.left = 0;
            outRect.right = padding;
            mNeedLeftSpacing = true;
        } else if ((itemPosition + 1) % mGridSize == 0) {
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = padding;
        } else if (mNeedLeftSpacing) {
            mNeedLeftSpacing = false;
            outRect.left = mGridSpacePx - padding;
            // This holds for the second-to-last column, whose right side must leave padding for
            // the last column's left.
            if ((itemPosition + 2) % mGridSize == 0) {
                outRect.right = mGridSpacePx - padding;
            } else {
                outRect.right = mGridSpacePx / 2;
            }
        } else {
            mNeedLeftSpacing = false;
            outRect.left = mGridSpacePx / 2;
            if ((itemPosition + 2) % mGridSize == 0) {
                outRect.right = mGridSpacePx - padding;
            } else {
                outRect.right = mGridSpacePx / 2;
            }
        }
        outRect.bottom = 0;
    }
}
