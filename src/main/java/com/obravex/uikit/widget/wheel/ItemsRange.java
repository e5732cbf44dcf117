package com.obravex.uikit.widget.wheel;

/**
 * A run of consecutive item indices, from first to first + count - 1. Indices may be negative or
 * past the adapter's end; those are the empty places of a non-cyclic wheel.
 */
public class ItemsRange {
    private final int first;
    private final int count;

    public ItemsRange() {
        this(0, 0);
    }

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return first + count - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int index) {
        return index >= getFirst() && index <= getLast();
    }
}
