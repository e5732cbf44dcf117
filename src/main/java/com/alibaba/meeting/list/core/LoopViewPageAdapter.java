/*
 * Gives a ViewPager an effectively endless page count while holding at most 2n+1 page objects,
 * where n is preLoadedItemCount. Each position maps modulo the ring size to a slot.
 * instantiateItem hands the slot's previous object back for reuse and stores the result, while
 * destroyItem leaves the slot filled. Paging starts mid-range so both directions have room.
 */
package com.alibaba.meeting.list.core;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class LoopViewPageAdapter<T> extends PagerAdapter {

    private static final String TAG = "Calendar_BasePageAdapter";
    // Pages are recycled in a ring of this many slots.
    private final int mMaxPageItemSize;

    protected final Object[] mPageItems;

    /**
     * With preLoadedItemCount 1 there are 3 slots; the start position 1073741823 is a multiple of
     * 3, so it lands in slot 0 and its neighbours in slots 2 and 1.
     */
    public LoopViewPageAdapter(int preLoadedItemCount) {
        mMaxPageItemSize = preLoadedItemCount * 2 + 1;
        mPageItems = new Object[mMaxPageItemSize];
    }

    public final void updateItem(int position) {
        int pos = position % mMaxPageItemSize;
        if (pos >= 0 && pos < mPageItems.length) {
            updateItemInternal(position, pos);
        }
    }

    protected void updateItemInternal(int position, int pos) {

    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int pos = position % mMaxPageItemSize;
        T item = instantiateItemInternal(container, pos, (T) mPageItems[pos]);
        mPageItems[pos] = item;
        return item;
    }

    protected abstract T instantiateItemInternal(ViewGroup container, int position, T item);

    protected boolean destroyItemInternal(ViewGroup container, int position, Object item) {
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
        int pos = position % mMaxPageItemSize;
        destroyItemInternal(container, pos, item);
    }

    public final int getPositionOfMaxSize(int position) {
        return position % mMaxPageItemSize;
    }

    public T getItemAtPos(int position) {
        int pos = position % mMaxPageItemSize;
        if (pos >= 0 && pos < mPageItems.length) {
            return (T) mPageItems[pos];
        }
        return null;
    }

    @Override
    public final int getCount() {
        return Integer.MAX_VALUE;
    }

    public int getInitializeItemPos() {
        return Integer.MAX_VALUE / 2;
    }
}
