package com.obravex.uikit.widget.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Pools item views taken out of the wheel layout so they can be reused. Views that showed real
 * items and empty placeholders go to separate pools.
 */
public class WheelRecycle {

    // Cached items views
    private List<View> cachedViews;

    // Cached empty item views
    private List<View> trashViews;

    /**
     * Wheel view to recycle views for
     */
    private WheelView wheelView;

    /**
     * Constructor
     * @param wheelView the wheel view to recycle views for
     */
    public WheelRecycle(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Recycles items from specified layout.
     * @param layout the layout for view recycling
     * @param firstItem the current first item index
     * @param range the current range of items
     * @return the new first item index
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
        // index is the item index of child i. After a removal, i stays put because the next child
        // shifts into slot i, but index still advances. Example: firstItem 5, children 5..9, range
        // 7..9 removes 5 and 6 and returns 7.
        int index = firstItem;
        for (int i = 0; i < layout.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItem;
    }

    /**
     * Return cached view
     * @return the next cached view
     */
    public View getCachedView() {
        return pollView(cachedViews);
    }

    /**
     * Return trash view
     * @return the next trash view
     */
    public View getTrashView() {
        return pollView(trashViews);
    }

    /**
     * Clears all views
     */
    public void clearAll() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
        if (trashViews != null) {
            trashViews.clear();
        }
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     * @param view the view to be cached
     * @param cache the cache list
     */
    private List<View> addToList(View view, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<View>();
        }

        cache.add(view);

        return cache;
    }

    /**
     * Adds view for later use.
     * @param view the view to be recycled
     * @param index the index of view item in wheel
     */
    private void recycleView(View view, int index) {
        WheelViewAdapter adapter = wheelView.getViewAdapter();
        int count = adapter.getItemsCount();
        // An out-of-range index on a non-cyclic wheel is an empty placeholder and goes to the
        // trash pool. On a cyclic wheel every view showed a real item.
        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            // empty view, put it into trash cache
            trashViews = addToList(view, trashViews);
        } else {
            int modelIndex = index;
            while (modelIndex < 0) {
                modelIndex = count + modelIndex;
            }
            modelIndex %= count;
            // add view into cache
            cachedViews = addToList(view, cachedViews);
        }
    }

    /**
     * Gets view from specified cache.
     * @param cache the cache
     * @return the first view from cache.
     */
    private View pollView(List<View> cache) {
        // Pools are first-in first-out. The oldest recycled view comes back first, and null is
        // returned when a pool is empty or was never created.
        if (cache != null && cache.size() > 0) {
            View view = cache.get(0);
            cache.remove(0);
            return view;
        }
        return null;
    }
}
