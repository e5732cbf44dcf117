/*
 * Passes each SnapHelper query to PagerGridLayoutManager, which works out the snap view, the
 * distance and the fling target from its own scroll offset. Other layout managers get no snapping.
 */
package com.alibaba.meeting.detail.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * Makes a list laid out by PagerGridLayoutManager come to rest on whole pages; a fling moves one
 * page.
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).getSnapOffset(layoutManager.getPosition(targetView));
        }
        // A zero distance leaves the view where it is.
        return new int[2];
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).findSnapView();
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).findTargetSnapPosition(velocityX, velocityY);
        }
        // NO_POSITION tells SnapHelper that this helper does not handle the fling.
        return RecyclerView.NO_POSITION;
    }
}
