/*
 * Partial SelectorAdapter that keeps one selected index per level in an array sized by the level
 * count given to the constructor. Level-based getters and setters ignore out-of-range levels,
 * returning -1 or an empty string for reads. Subclasses supply the entries through getData and, by
 * overriding getDefaultSelectIndex and shouldChangeItem, decide how deeper levels reset; by
 * default every level starts at index 0 and never reloads.
 */
package com.obravex.uikit.component.actionsheet;

public abstract class BaseSelectorAdapter implements SelectorAdapter {

    protected final int mMaxLevel;
    protected final int[] mSelectItems;

    /**
     * All selections start at 0 because a new int array is zero-filled.
     */
    public BaseSelectorAdapter(int level) {
        mMaxLevel = level;
        mSelectItems = new int[level];
    }

    @Override
    public int getMaxLevel() {
        return mMaxLevel;
    }

    @Override
    public void setSelectIndex(int level, int idx) {
        if (level < 0 || level >= mMaxLevel) {
            return;
        }

        if (mSelectItems[level] == idx) {
            return;
        }

        mSelectItems[level] = idx;
    }

    @Override
    public int getSelectIndex(int level) {
        if (level < 0 || level >= mMaxLevel) {
            return -1;
        }

        return mSelectItems[level];
    }

    /**
     * Returns the internal array itself, so writes by the caller change the stored selection.
     */
    @Override
    public int[] getSelectIndex() {
        return mSelectItems;
    }

    @Override
    public String[] getSelectValues() {
        // Looks each selected index up through getData, e.g. selections {2, 0} give the text of
        // entry 2 on level 0 and entry 0 on level 1.
        String[] values = new String[mMaxLevel];
        for (int i = 0; i < mMaxLevel; i++) {
            values[i] = getData(i, mSelectItems[i]);
        }
        return values;
    }

    @Override
    public String getSelectValue(int level) {
        if (level < 0 || level >= mMaxLevel) {
            return "";
        }

        return getData(level, mSelectItems[level]);
    }

    @Override
    public int getDefaultSelectIndex(int level) {
        return 0;
    }

    /**
     * false means a change on a higher level never reloads this one unless a subclass overrides
     * it.
     */
    @Override
    public boolean shouldChangeItem(int level) {
        return false;
    }
}
