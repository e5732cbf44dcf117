/*
 * Feeds CalendarListFragment pages to a looping pager, keeping one fragment per ring slot of
 * LoopViewPageAdapter and pointing it at a new date instead of creating another. New fragments are
 * queued on one FragmentTransaction during an update pass and committed in finishUpdate.
 * destroyItem does nothing, so every fragment stays added and is reused when its slot comes round
 * again. setPrimaryItem moves the menu and user-visible flags to the current page, and that is
 * what makes the fragment fetch from the network.
 */
package com.alibaba.meeting.list.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public class CalendarPageAdapter extends LoopViewPageAdapter<CalendarListFragment> {

    private static final String TAG = "CalendarPageAdapter";
    private final ICalendarProvider mProvider;
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public CalendarPageAdapter(FragmentManager manager, ICalendarProvider provider, int preLoadedItemCount) {
        super(preLoadedItemCount);
        mFragmentManager = manager;
        mProvider = provider;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by its id, so a container without one cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    protected CalendarListFragment instantiateItemInternal(ViewGroup container, int position, CalendarListFragment fragment) {
        if (fragment != null) {
            fragment.setCalendar(mProvider.getCalendar(position));
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = new CalendarListFragment();
        // The flags are cleared before the add, so a new page stays hidden and makes no network
        // load until setPrimaryItem selects it.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mCurTransaction.add(container.getId(), fragment);
        fragment.setCalendar(mProvider.getCalendar(position));
        return fragment;
    }

    @Override
    protected void updateItemInternal(int position, int pos) {
        if (mPageItems.length > pos) {
            CalendarListFragment item = (CalendarListFragment) mPageItems[pos];
            if (item != null) {
                item.setCalendar(mProvider.getCalendar(pos));
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs the queued adds synchronously, so the fragment views exist before the pager
            // calls isViewFromObject; state loss is tolerated if this runs after state was saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
