/*
 * Ties a ViewPager of fragments to a TabLayout and keeps the two in step. The constructor wires
 * the listeners both ways and installs an adapter that starts with no pages. configTabLayout
 * rebuilds the tabs and the adapter's fragment class list from one TabPageSetting, in the same
 * order, so a tab's index is also its pager position. It then reselects the remembered index.
 * Selecting a tab moves the pager and notifies the fragment if it implements OnSelectListener. The
 * adapter creates each fragment by reflection from its class and caches instances by position.
 */
package com.obravex.uiskeleton.tabpage;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.common.log.LiteLogger;
import com.obravex.uikit.widget.TabLayout;
import com.obravex.uikit.widget.TabView;

import java.util.ArrayList;
import java.util.List;

public class DefaultTabManager implements TabActivity.TabManager {
    /**
     * Returned by getDefaultSettingKey; TabActivity looks this setting up when the intent carries
     * no container scheme.
     */
    private final String settingKey;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * Passed to ViewPager.setCurrentItem on every tab selection; subclasses can set it to false to
     * jump without animation.
     */
    protected boolean smoothScroll = true;
    /**
     * Index of the last selected tab, starting at 0; configTabLayout reselects it after a rebuild,
     * so the first configuration selects the first tab.
     */
    private int selectedIndex;
    /**
     * Kept in the same order as the setting's items and the adapter's class list, so index i names
     * the same page in all three.
     */
    private List<TabLayout.Tab> tabs = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    public DefaultTabManager(FragmentManager fragmentManager, ViewPager viewPager, TabLayout tabLayout, String settingKey) {
        if (viewPager == null || tabLayout == null) {
            throw new IllegalArgumentException("viewpager or tablelayout can not be null");
        }

        this.settingKey = settingKey;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;

        // Needs viewPager and tabLayout assigned first; the callbacks it installs read
        // pagerAdapter only when they fire, after the constructor has assigned it.
        setupListeners();

        // ViewPager adapter
        pagerAdapter = new TabPagerAdapter(fragmentManager);
        // The adapter starts with no classes, so the pager shows nothing until configTabLayout
        // supplies them.
        this.viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public String getDefaultSettingKey() {
        return settingKey;
    }

    @Override
    public void showTabLayout(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTabBadge(String tabTag, int badgeNumber) {
        // Tags hold item schemes (see createTab); only the first matching tab gets the number, and
        // an unknown tag changes nothing.
        for (TabLayout.Tab tab : tabs) {
            if (tab.getTag().equals(tabTag)) {
                tab.setNumber(badgeNumber);
                break;
            }
        }
    }

    protected void setupListeners() {
        // Makes swipes on the pager update the tab layout; the tab listener below handles the
        // opposite direction.
        viewPager.addOnPageChangeListener(tabLayout.createOnPageChangeListener());
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recorded so that a later configTabLayout can restore this tab.
                selectedIndex = tab.getIndex();
                viewPager.setCurrentItem(tab.getIndex(), smoothScroll);

                // inform fragment
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof OnSelectListener) {
                    ((OnSelectListener) fragment).onSelect();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // inform fragment
                Fragment fragment = pagerAdapter.getFragmentAt(tab.getIndex());
                if (fragment instanceof OnSelectListener) {
                    ((OnSelectListener) fragment).onUnSelect();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // inform fragment
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof OnSelectListener) {
                    ((OnSelectListener) fragment).onReselect();
                }
            }
        });
    }

    @Override
    public Fragment getCurrentFragment() {
        // The primary fragment is whatever object the pager last passed to setPrimaryItem; it is
        // null before the first page settles.
        return pagerAdapter.getPrimaryFragment();
    }

    @Override
    public void configTabLayout(TabPageSetting setting) {
        // Clears both the view and the list so that calling this again replaces the tabs instead
        // of adding to them.
        tabLayout.removeAllTabs();
        tabs.clear();
        List<Class<? extends Fragment>> fragClasses = new ArrayList<>();

        tabLayout.setTabTextColor(setting.getTabTextColor());
        tabLayout.setTabLayoutBackgroundColor(setting.getTabLayoutBackgroundColor());
        tabLayout.setBadgeTextColor(setting.getBadgeTextColor());
        tabLayout.setBadgeBgColor(setting.getBadgeBgColor());

        // The setting's padding Rects are never null; they are empty unless the setting was built
        // with values.
        tabLayout.setPadding(setting.getPadding2());
        tabLayout.setSelectPadding(setting.getSelectPadding2());

        for (TabPageSetting.TabItem tabItem : setting.getTabItems()) {
            fragClasses.add(tabItem.getFragClass());
            TabLayout.Tab aTab = createTab(tabItem);
            tabs.add(aTab);
            tabLayout.addTab(aTab, createTabLayoutParam(tabItem.getTabParam()));
        }

        // notifyDataSetChanged follows so that getCount reflects the new class list before the
        // pager repopulates.
        pagerAdapter.setFragmentClasses(fragClasses);
        pagerAdapter.notifyDataSetChanged();

        // 恢复选中状态
        select(selectedIndex);
    }

    private TabView.TabLayoutParam createTabLayoutParam(TabPageSetting.TabItemParam tabParam) {
        // The base TabItem returns no param, so default items pass null to addTab.
        if (tabParam == null) {
            return null;
        }
        return new TabView.TabLayoutParam(tabParam.width, tabParam.height, tabParam.bottomMargin);
    }

    private TabLayout.Tab createTab(TabPageSetting.TabItem tabItem) {
        TabLayout.Tab tab = tabLayout.newTab();

        Drawable iconDrawable = tabItem.getIconDrawable();
        // A drawable set on the item takes precedence over its icon resource id.
        if (iconDrawable == null) {
            tab.setIconRes(tabItem.getIconResId());
        } else {
            tab.setIcon(iconDrawable);
        }

        tab.setTextRes(tabItem.getTitleResId());
        // The tag is the scheme that Builder.addItem normalised; select(String) and showTabBadge
        // match on it.
        tab.setTag(tabItem.getScheme());
        tab.setTextColor2(tabItem.getTextColor());
        tab.setPadding2(tabItem.getPadding(), tabItem.getSelectPadding());
        return tab;
    }

    @Override
    public void select(int index) {
        // Negative or too-large indexes are ignored rather than thrown.
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).select();
        }
    }

    @Override
    public void select(String scheme) {
        // Selects only the first tab whose tag equals the scheme; an unknown scheme is a no-op.
        for (TabLayout.Tab tab : tabs) {
            if (tab.getTag().equals(scheme)) {
                tab.select();
                break;
            }
        }
    }

    /**
     * fragment selected interface
     */
    public interface OnSelectListener {
        /**
         * Called on the current fragment after the pager has been told to move to the selected
         * tab.
         */
        void onSelect();
        /**
         * Called on the cached fragment at the tab's position when that tab loses selection.
         */
        void onUnSelect();
        /**
         * Called on the current fragment when its already-selected tab is tapped again.
         */
        void onReselect();
    }

    /**
     * Default fragments ViewPager Adapter
     */
    private final static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Last object passed to setPrimaryItem; DefaultTabManager exposes it as the current
         * fragment.
         */
        Fragment primaryFragment;
        /**
         * Replaced as a whole by setFragmentClasses; getCount and getItem both read it, so a
         * position must be below its size.
         */
        ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
        /**
         * Holds instances created by getItem or restored by the fragment manager, keyed by
         * position. A later instantiation for the same position replaces the entry.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for a position that has never been instantiated.
         */
        public Fragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns a fragment already held by the fragment manager or calls
            // getItem; either way the put records it for this position.
            Object item = super.instantiateItem(container, position);
            fragments.put(position, (Fragment) item);
            return item;
        }

        public void setFragmentClasses(List<Class<? extends Fragment>> classes) {
            // The entries are copied into the adapter's own list, so later changes to the caller's
            // list do not change the page count.
            fragmentClasses.clear();
            fragmentClasses.addAll(classes);
        }

        @Override
        public Fragment getItem(int position) {
            LiteLogger.debugArgs("DefaultTabAdapter", "get item  new fragment  %d", position);
            Class<? extends Fragment> fragmentClass = fragmentClasses.get(position);

            try {
                // Requires an accessible no-arg constructor; both reflection failures are rethrown
                // as the unchecked Fragment.InstantiationException.
                Fragment fragment = fragmentClass.newInstance();
                fragments.append(position, fragment);
                return fragment;
            } catch (java.lang.InstantiationException e) {
                throw new Fragment.InstantiationException("unable to instantiate fragment " + fragmentClass.getName(), e);
            } catch (IllegalAccessException e) {
                throw new Fragment.InstantiationException("unable to instantiate fragment " + fragmentClass.getName(), e);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (primaryFragment != object) {
                primaryFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragmentClasses.size();
        }

        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }
    }
}
