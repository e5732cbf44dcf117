/*
 * Touch input goes through a GestureDetector: drags call scrollBy directly, while flings, animated
 * setCurrentItem and settle drive a Scroller whose steps the scrolling runnable feeds to scrollBy
 * once per animation frame. scrollBy keeps scrollingOffset within about half a row, moves
 * currentItem as rows pass the middle and tells the changing listeners. onMeasure and onDraw both
 * rebuild the row views around currentItem and lay them out; onDraw then places them from
 * firstItem, currentItem and scrollingOffset. Adapter changes come in through dataObserver and
 * reset the rows in invalidateWheel.
 */
package com.obravex.uikit.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. It shows VISIBLE_ITEMS rows of its adapter with the current item in the
 * middle, follows drags and flings and then settles on a whole row. The item views are kept, in
 * index order from firstItem, in a LinearLayout that is never attached and are drawn by this view;
 * views that leave the visible range go to a WheelRecycle for reuse.
 */
public class WheelView extends View {

    /**
     * Sets the wheel height to five rows; buildItems keeps 5 / 2 + 1 = 3 extra rows on each side
     * of the current one.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    /**
     * 0 means not yet measured: scrollBy then does nothing and an animated setCurrentItem jumps
     * instead.
     */
    private int itemHeight = 0;
    private Drawable centerDrawable;

    private LinearLayout itemsLayout;
    /**
     * The adapter index, possibly out of range, shown by itemsLayout's first child; child i shows
     * firstItem + i.
     */
    private int firstItem;
    private final WheelRecycle recycle = new WheelRecycle(this);

    /**
     * Pixels the rows are moved down from the rest position of currentItem, within half a row.
     */
    private int scrollingOffset;
    /**
     * The Scroller Y already applied; it is reset to 0 before each fling or startScroll, since
     * these all begin at 0.
     */
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    /**
     * A change keeps the item views for reuse; an invalidation discards them and forgets the row
     * height.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Runnable scrolling = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the step since the last frame is applied: Y going 0, 40, 70 gives scrollBy(40)
            // and then scrollBy(30).
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                scrollBy(delta);
            }
            // When the motion ends, settle snaps to a row; when that snap ends, the offset is 0
            // and settle starts nothing more.
            if (more && !scroller.isFinished()) {
                ViewCompat.postOnAnimation(WheelView.this, this);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or snap, so the finger takes over from the current
                // offset.
                scroller.forceFinished(true);
                removeCallbacks(scrolling);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old Y minus the new one, so a finger moving down gives a
                // positive dy and moves the rows down.
                scrollBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Y bounds of plus and minus Integer.MAX_VALUE / 2 leave the fling free; a
                // non-cyclic wheel is stopped by the clamp in scrollBy.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                removeCallbacks(scrolling);
                ViewCompat.postOnAnimation(WheelView.this, scrolling);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * The old adapter is unregistered so it no longer resets this wheel. currentItem is kept and
     * is only clamped to the new count by invalidateWheel.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Draws the drawable over the middle row, e.g. lines marking the selection.
     */
    public void setWheelForeground(int resource) {
        centerDrawable = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the adapter is ignored. Animated, the wheel scrolls there and the changing
     * listeners hear of each row it passes; otherwise it jumps and they hear once.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // A cyclic wheel wraps the index: with 10 items, -3 becomes 7 and 23 becomes 3.
            index = (index % count + count) % count;
        }
        if (animated && itemHeight > 0) {
            scroller.forceFinished(true);
            lastScrollY = 0;
            // Moving the rows down by (currentItem - index) rows, less the current offset, brings
            // index to the middle. From 5 to 2 with 40-pixel rows and offset 10, that is 110
            // pixels, and scrollBy reports items 4, 3 and 2 on the way.
            scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset, SCROLL_DURATION);
            removeCallbacks(scrolling);
            ViewCompat.postOnAnimation(this, scrolling);
        } else {
            scroller.forceFinished(true);
            removeCallbacks(scrolling);
            scrollingOffset = 0;
            setCurrent(index);
            invalidate();
        }
    }

    private void setCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /**
     * Moves the rows down by dy pixels; the row nearest the middle becomes the current item. A
     * non-cyclic wheel stops half a row past either end.
     */
    private void scrollBy(int dy) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        // Rows passed are rounded from the total offset. With 40-pixel rows, offset 0 and dy 25,
        // rows is 1, the item above becomes current, and the offset is 25 - 40 = -15.
        int total = scrollingOffset + dy;
        int rows = Math.round(total / (float) itemHeight);
        int pos = currentItem - rows;
        if (cyclic) {
            pos = (pos % count + count) % count;
        } else if (pos < 0 || pos >= count) {
            // At an end, the position is held at the first or last item and the offset is limited
            // to half a row, and the fling is stopped. At item 0 of 10 with a total of 25, rows
            // becomes 0 and total becomes 20.
            pos = pos < 0 ? 0 : count - 1;
            rows = currentItem - pos;
            total = Math.max(rows * itemHeight - itemHeight / 2, Math.min(rows * itemHeight + itemHeight / 2, total));
            scroller.forceFinished(true);
        }
        scrollingOffset = total - rows * itemHeight;
        setCurrent(pos);
        invalidate();
    }

    /**
     * Scrolls back onto a whole row.
     */
    private void settle() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            // Scrolls by minus the offset: an offset of -15 is undone by a 15-pixel move down.
            scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
            removeCallbacks(scrolling);
            ViewCompat.postOnAnimation(this, scrolling);
        }
    }

    /**
     * Drops the item views so they are built again from the adapter; without clearCaches they are
     * kept for reuse.
     */
    private void invalidateWheel(boolean clearCaches) {
        if (itemsLayout != null) {
            if (clearCaches) {
                recycle.clearAll();
                itemsLayout.removeAllViews();
            } else {
                // An empty range (first 0, count 0) contains no index; the first index that
                // recycleItems returns is stored.
                firstItem = recycle.recycleItems(itemsLayout, firstItem, new ItemsRange());
            }
        }
        if (clearCaches) {
            itemHeight = 0;
        }
        scrollingOffset = 0;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // A shrunk adapter moves the current item to its last one, and the listeners hear of it;
        // an empty adapter leaves the current item as it is.
        if (count > 0 && currentItem >= count) {
            setCurrent(count - 1);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Makes itemsLayout hold the views of the visible rows plus one on each side.
     */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // With currentItem 0 the range is -3 to 3: seven views, one beyond each visible edge for
        // rows that are half scrolled in.
        int half = VISIBLE_ITEMS / 2 + 1;
        ItemsRange range = new ItemsRange(currentItem - half, half * 2 + 1);
        // The first index recycleItems returns is kept; with no views left, firstItem restarts at
        // the range's first index.
        firstItem = recycle.recycleItems(itemsLayout, firstItem, range);
        if (itemsLayout.getChildCount() == 0) {
            firstItem = range.getFirst();
        }
        while (firstItem > range.getFirst()) {
            itemsLayout.addView(createItemView(--firstItem), 0);
        }
        for (int i = firstItem + itemsLayout.getChildCount(); i <= range.getLast(); i++) {
            itemsLayout.addView(createItemView(i));
        }
    }

    private View createItemView(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        View view = null;
        if (count > 0 && (cyclic || (index >= 0 && index < count))) {
            // The index is wrapped into the adapter: on a cyclic wheel with 10 items, -1 shows
            // item 9.
            view = viewAdapter.getItem((index % count + count) % count, recycle.getCachedView(), itemsLayout);
        } else if (viewAdapter != null) {
            view = viewAdapter.getEmptyItem(recycle.getTrashView(), itemsLayout);
        }
        // An adapter without empty items still needs a place holder to keep the rows in order.
        return view != null ? view : new View(getContext());
    }

    /**
     * Lays each item view out at the given width; the tallest of them sets the row height.
     */
    private void layoutItems(int width) {
        int height = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // If every row measures 0, the previous row height is kept.
        if (height > 0) {
            itemHeight = height;
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).layout(0, 0, width, itemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        int paddingH = getPaddingLeft() + getPaddingRight();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width, the widest row, measured unconstrained and plus padding, is
        // resolved against the spec.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int max = 0;
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View child = itemsLayout.getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                max = Math.max(max, child.getMeasuredWidth());
            }
            width = resolveSize(max + paddingH, widthMeasureSpec);
        }
        layoutItems(Math.max(0, width - paddingH));
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // scrollBy only invalidates, so the views are rebuilt here for the current item before
        // drawing.
        buildItems();
        layoutItems(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()));
        int middleTop = (getHeight() - itemHeight) / 2;
        // With a height of 200 and 40-pixel rows, middleTop is 80. With currentItem 5, firstItem 2
        // and offset 10, the first row's top is 80 + 10 - 120 = -30, and child 3 (item 5) lands at
        // 90.
        int top = middleTop + scrollingOffset - (currentItem - firstItem) * itemHeight;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            canvas.save();
            canvas.translate(getPaddingLeft(), top + i * itemHeight);
            itemsLayout.getChildAt(i).draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        if (centerDrawable != null) {
            // The foreground is drawn after the clip is restored, across the full width at the
            // middle row, and it does not move with the offset.
            centerDrawable.setBounds(0, middleTop, getWidth(), middleTop + itemHeight);
            centerDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Once the finger moves, the parent is asked not to take over the gesture, so vertical
            // drags stay with the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // Lifting with no fling running snaps to a row; a fling started by this event settles when
        // its runnable ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrolling);
        super.onDetachedFromWindow();
    }
}
