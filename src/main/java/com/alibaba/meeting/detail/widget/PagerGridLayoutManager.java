/*
 * Places each item in a fixed cell computed from its index and one scroll offset along the paging
 * axis, instead of tracking child views between passes. onLayoutChildren and the scroll methods
 * update mOffsetX or mOffsetY and then call fill, which scraps every attached view and re-adds
 * only those whose cell overlaps the visible area. The snap helper's queries (getSnapOffset,
 * findSnapView, findTargetSnapPosition) are all worked out from that same offset and the page
 * length. notifyPageChange reports the page count and the page nearest the start after each layout
 * and whenever scrolling goes idle.
 */
package com.alibaba.meeting.detail.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items out page by page: every page is a rows × columns grid that fills the list, and
 * the pages follow each other horizontally (or vertically). PagerGridSnapHelper makes scrolling
 * stop on whole pages; page count and page changes are reported to the PageListener.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private int mRows;
    private int mColumns;
    private final int mOrientation;
    /**
     * Pixel offsets from the start of page 0. setOffset and the scroll methods move only the one
     * on the paging axis, and onLayoutChildren caps the other at zero.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Both start at -1, while computed counts and indexes start at 0, so the first
     * notifyPageChange reports both values.
     */
    private int mPageCount = -1;
    private int mPageIndex = -1;
    private PageListener mPageListener;
    private final Rect mInsets = new Rect();
    /**
     * Page length at the last layout with a real size, so that a resize can keep the list on the
     * same page.
     */
    private int mLayoutPageLength;
    /**
     * Position asked for by scrollToPosition while the list had no size yet. The next layout that
     * has one applies it.
     */
    private int mPendingPosition = RecyclerView.NO_POSITION;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        mRows = rows;
        mColumns = columns;
        mOrientation = orientation;
    }

    public void setPageSize(int rows, int columns) {
        // Only a real change requests a layout. onLayoutChildren then caps the offset at the new
        // last page.
        if (rows == mRows && columns == mColumns) {
            return;
        }
        mRows = rows;
        mColumns = columns;
        requestLayout();
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
    }

    private int getPageSize() {
        return mRows * mColumns;
    }

    private int getPageCount() {
        // Ceiling division. For example, 10 items in 2×3 pages give (10 + 5) / 6 = 2 pages, and 0
        // items give 0 pages.
        return (getItemCount() + getPageSize() - 1) / getPageSize();
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Length of one page along the scroll direction.
     */
    private int getPageLength() {
        return mOrientation == HORIZONTAL ? getUsableWidth() : getUsableHeight();
    }

    private int getOffset() {
        return mOrientation == HORIZONTAL ? mOffsetX : mOffsetY;
    }

    private int getMaxOffset() {
        // Start of the last page. With 0 pages, (0 - 1) * length is negative, so max keeps the
        // limit at 0.
        return Math.max(0, (getPageCount() - 1) * getPageLength());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the real layout pass places views. The pre-layout pass returns with the children
        // left as they are.
        if (state.isPreLayout()) {
            return;
        }
        int pageLength = getPageLength();
        // On a resize the offset is rounded to the nearest old page and scaled to the new length.
        // For example, offset 1500 with old length 1000 gives (1500 + 500) / 1000 = page 2, so
        // with new length 800 the offset becomes 1600.
        if (mLayoutPageLength > 0 && pageLength > 0 && pageLength != mLayoutPageLength) {
            setOffset((getOffset() + mLayoutPageLength / 2) / mLayoutPageLength * pageLength);
        }
        if (pageLength > 0) {
            mLayoutPageLength = pageLength;
            if (mPendingPosition != RecyclerView.NO_POSITION) {
                // For example, position 7 with 6 items per page lands on page 1, so the offset
                // becomes one page length.
                setOffset(mPendingPosition / getPageSize() * pageLength);
                mPendingPosition = RecyclerView.NO_POSITION;
            }
        }
        // Rows, columns or the item count may have changed: keep the offset on an existing page.
        mOffsetX = Math.min(mOffsetX, mOrientation == HORIZONTAL ? getMaxOffset() : 0);
        mOffsetY = Math.min(mOffsetY, mOrientation == VERTICAL ? getMaxOffset() : 0);
        fill(recycler);
        notifyPageChange();
    }

    private void setOffset(int offset) {
        if (mOrientation == HORIZONTAL) {
            mOffsetX = offset;
        } else {
            mOffsetY = offset;
        }
    }

    /**
     * Lays out the items whose cell is at least partly inside the list at the current offset.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every pass starts from an empty list. All children go to scrap and are fetched again by
        // position, so a view kept at the same position comes back from scrap.
        detachAndScrapAttachedViews(recycler);
        int width = getUsableWidth();
        int height = getUsableHeight();
        if (width > 0 && height > 0 && getItemCount() > 0) {
            // Integer division, so width % columns pixels at the end of each page stay empty.
            // Pages are still spaced a full width apart.
            int cellWidth = width / mColumns;
            int cellHeight = height / mRows;
            for (int i = 0; i < getItemCount(); i++) {
                // With 3 columns and 2 rows, i = 8 gives page 1, 8 % 6 = 2, row 0, column 2.
                int page = i / getPageSize();
                int row = i % getPageSize() / mColumns;
                int column = i % getPageSize() % mColumns;
                // Pages sit one full usable width (or height) apart and are shifted back by the
                // offset. left and top are relative to the padded area here.
                int left = column * cellWidth - mOffsetX + (mOrientation == HORIZONTAL ? page * width : 0);
                int top = row * cellHeight - mOffsetY + (mOrientation == VERTICAL ? page * height : 0);
                // Cells wholly outside the visible area are skipped. A cell that only touches an
                // edge counts as outside.
                if (left + cellWidth <= 0 || left >= width || top + cellHeight <= 0 || top >= height) {
                    continue;
                }
                View child = recycler.getViewForPosition(i);
                addView(child);
                // The decoration insets are taken out of the cell, so the child plus its
                // decorations exactly fill the cell that layoutDecorated gets.
                calculateItemDecorationsForChild(child, mInsets);
                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - mInsets.left - mInsets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - mInsets.top - mInsets.bottom), View.MeasureSpec.EXACTLY));
                // Padding is added only after the visibility test, which works in padded-area
                // coordinates.
                left += getPaddingLeft();
                top += getPaddingTop();
                layoutDecorated(child, left, top, left + cellWidth, top + cellHeight);
            }
        }
        // recycleView takes a holder out of the scrap list, so the loop runs over a copy. Views
        // not re-added in this pass go to the recycled pool.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The offset is clamped to [0, max], so less than dx is consumed at either end. For
        // example, offset 1900, max 2000 and dx 300 give offset 2000 and consumed 100.
        int offset = Math.max(0, Math.min(mOffsetX + dx, getMaxOffset()));
        int consumed = offset - mOffsetX;
        mOffsetX = offset;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same clamping as scrollHorizontallyBy, on the vertical axis.
        int offset = Math.max(0, Math.min(mOffsetY + dy, getMaxOffset()));
        int consumed = offset - mOffsetY;
        mOffsetY = offset;
        fill(recycler);
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // The range spans all pages along the paging axis and one page across it. Since the extent
        // is one page, the thumb shows which page is in view.
        return mOrientation == HORIZONTAL ? getPageCount() * getUsableWidth() : getUsableWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getUsableWidth();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOffsetY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mOrientation == VERTICAL ? getPageCount() * getUsableHeight() : getUsableHeight();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getUsableHeight();
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The page index is reported once scrolling settles, not on every scroll step.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageChange();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps to the start of the page holding the position, capped at the last page. Before the
        // list has a size the page length is 0, so the offset becomes 0 and the position waits in
        // mPendingPosition.
        int offset = Math.min(position / getPageSize() * getPageLength(), getMaxOffset());
        mPendingPosition = getPageLength() > 0 ? RecyclerView.NO_POSITION : position;
        setOffset(offset);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        // Aiming at the page's first item makes the smooth scroller stop at the page start.
        // computeScrollVectorForPosition supplies the direction.
        scroller.setTargetPosition(position / getPageSize() * getPageSize());
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Gives -1, 0 or 1 from the sign of the distance between the current offset and the start
        // of the target page.
        int direction = Integer.signum(targetPosition / getPageSize() * getPageLength() - getOffset());
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /**
     * Distance from the current offset to the start of the page that holds the position.
     */
    int[] getSnapOffset(int position) {
        // For example, position 13 with 6 items per page is on page 2. With length 1000 and offset
        // 1700 the distance is 300.
        int distance = position / getPageSize() * getPageLength() - getOffset();
        return mOrientation == HORIZONTAL ? new int[]{distance, 0} : new int[]{0, distance};
    }

    /**
     * First item of the page that covers most of the list.
     */
    View findSnapView() {
        if (getItemCount() == 0 || getPageLength() <= 0) {
            return null;
        }
        // Rounds to the nearest page: with length 1000, offset 1499 gives page 1 and offset 1500
        // gives page 2. findViewByPosition returns null if that item has no attached view.
        int page = (getOffset() + getPageLength() / 2) / getPageLength();
        return findViewByPosition(page * getPageSize());
    }

    /**
     * First position of the page a fling ends on: the next page for a forward fling, otherwise the
     * page the list's start lies on.
     */
    int findTargetSnapPosition(int velocityX, int velocityY) {
        if (getItemCount() == 0 || getPageLength() <= 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = mOrientation == HORIZONTAL ? velocityX : velocityY;
        // Flooring the offset finds the page that starts at or before the list's start, and a
        // positive velocity adds one. For example, offset 1200 with length 1000 gives page 2 for a
        // forward fling and page 1 otherwise. min keeps the result on the last page.
        int page = getOffset() / getPageLength() + (velocity > 0 ? 1 : 0);
        return Math.min(page, getPageCount() - 1) * getPageSize();
    }

    private void notifyPageChange() {
        int pageCount = getPageCount();
        if (pageCount != mPageCount) {
            mPageCount = pageCount;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pageCount);
            }
        }
        // Uses the same nearest-page rounding as findSnapView, and gives 0 while the list has no
        // size.
        int pageIndex = getPageLength() > 0 ? (getOffset() + getPageLength() / 2) / getPageLength() : 0;
        if (pageIndex != mPageIndex) {
            mPageIndex = pageIndex;
            if (mPageListener != null) {
                mPageListener.onPageSelect(pageIndex);
            }
        }
    }

    /**
     * Each callback fires only when its value differs from the last one reported.
     */
    public interface PageListener {
        /**
         * @param pageSize number of pages
         */
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
