/*
 * Base class for wheel adapters that keeps the list of data-set observers; notifyDataChanged calls
 * onChanged on each registered observer. Subclasses supply the items, and getEmptyItem returns
 * null unless a subclass overrides it.
 */
package com.obravex.uikit.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private List<DataSetObserver> observers;

    /**
     * {@inheritDoc}
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on the first registration, so an adapter that is never observed
        // never allocates it. A duplicate registration is kept and is then notified twice.
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }

        observers.add(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Notifies observers about data changing
     */
    protected void notifyDataChanged() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
