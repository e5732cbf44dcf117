package com.obravex.uikit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obravex.uikit.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TabLayout extends LinearLayout {

    private static final String TAG = "TabLayout";
    private static final int DEFAULT_HEIGHT = 48;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private OnTabSelectedListener onnTabSelectedListener;
    private Tab selectedTab;
    private ColorStateList tabTextColor;
    private int tabBackgroundResId;
    private final int tabTextSize;
    private final int tabIconSize;
    private final int tabIconSpacing;
    private Rect tabNormalPadding = new Rect();
    private Rect tabSelectPadding = new Rect();
    private final boolean showTabText;
    private int mMinTabHeight = 0;
    private View.OnClickListener tabClickListener;
    private int badgeBgColor;
    private int badgeTextColor;
    private int tabLayoutBackgroundColor;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        try {
            int padding = array.getDimensionPixelSize(R.styleable.TabLayout_tabPadding, 0);
            // Each side falls back to tabPadding, which falls back to 0. Normal and selected
            // padding start with identical values.
            int tabPaddingStart = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingStart, padding);
            int tabPaddingTop = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingTop, padding);
            int tabPaddingEnd = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingEnd, padding) ;
            int tabPaddingBottom = array.getDimensionPixelSize(R.styleable.TabLayout_tabPaddingBottom, padding);
            tabNormalPadding.set(tabPaddingStart, tabPaddingTop, tabPaddingEnd, tabPaddingBottom);
            tabSelectPadding.set(tabPaddingStart, tabPaddingTop, tabPaddingEnd, tabPaddingBottom);
            tabTextColor = array.getColorStateList(R.styleable.TabLayout_tabTextColor);
            tabTextSize = array.getDimensionPixelSize(R.styleable.TabLayout_tabTextSize, 0);
            tabIconSize = array.getDimensionPixelSize(R.styleable.TabLayout_tabIconSize, 0);
            tabIconSpacing = array.getDimensionPixelSize(R.styleable.TabLayout_tabIconSpacing, 0);
            // Tab text is shown unless the attribute turns it off.
            showTabText = array.getBoolean(R.styleable.TabLayout_showTabText, true);
            tabBackgroundResId = array.getResourceId(R.styleable.TabLayout_tabBackground, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            array.recycle();
        }

    }

    /**
     * Add a tab to this layout. The tab will be added at the end of the list.
     * If this is the first tab to be added it will become the selected tab.
     *
     * @param tab            Tab to add
     * @param tabLayoutParam Tab layout params
     */
    public void addTab(Tab tab, TabView.TabLayoutParam tabLayoutParam) {
        // tabs.isEmpty() is evaluated before the tab is inserted, so only the first tab added this
        // way is selected automatically.
        addTab(tab, tabs.isEmpty(), tabLayoutParam);
    }

    /**
     * Add a tab to this layout. The tab will be added at the specified position
     * in the list of tabs.
     *
     * @param tab      Tab to add
     * @param position Position in the list to place this tab
     */
    public void addTab(Tab tab, int position) {
        addTab(tab, position, tabs.isEmpty());
    }

    /**
     * Add a tab to this layout. The tab will be added at the end of the list.
     *
     * @param tab            Tab to add
     * @param setSelected    True if the added tab should become the selected tab.
     * @param tabLayoutParam Tab layout params
     */
    public void addTab(Tab tab, boolean setSelected, TabView.TabLayoutParam tabLayoutParam) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        // The order matters: the index and list entry are set first, then the view is added at the
        // same spot, and only then is the tab selected. selectTab uses the index to pick the child
        // view to mark.
        configureTab(tab, tabs.size());
        addTabView(tab, setSelected, tabLayoutParam);
        if (setSelected) {
            tab.select();
        }
    }

    /**
     * Add a tab to this layout. The tab will be inserted at <code>position</code>.
     *
     * @param tab         The tab to add
     * @param position    The new position of the tab
     * @param setSelected True if the added tab should become the selected tab.
     */
    public void addTab(Tab tab, int position, boolean setSelected) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        configureTab(tab, position);
        addTabView(tab, position, setSelected, null);
        if (setSelected) {
            tab.select();
        }
    }

    /**
     * Set the selected tab listener. Will be called whenever the selected tab changes.
     * @param onnTabSelectedListener The listener callback
     */
    public void setOnTabSelectedListener(OnTabSelectedListener onnTabSelectedListener) {
        this.onnTabSelectedListener = onnTabSelectedListener;
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /**
     * The number of tabs in this layout.
     */
    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int position) {
        // Throws IndexOutOfBoundsException outside 0..getTabCount()-1.
        return tabs.get(position);
    }

    /**
     * Remove a tab from the layout. If the removed tab was selected it will be deselected
     * and another tab will be selected if present.
     *
     * @param tab The tab to remove
     */
    public void removeTab(Tab tab) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab does not belong to this TabLayout.");
        }
        removeTabAt(tab.getIndex());
    }

    /**
     * Remove a tab from the layout. If the removed tab was selected it will be deselected
     * and another tab will be selected if present.
     *
     * @param position Position of the tab to remove
     */
    public void removeTabAt(int position) {
        // The selected position is read before anything is removed, because the loop below
        // renumbers the remaining tabs. With no selection it counts as 0, so removing the first
        // tab then selects the new first tab.
        final int selectedTabPosition = selectedTab != null ? selectedTab.getIndex() : 0;
        // Child view i always represents tabs.get(i), so the same position removes both. The Tab
        // setters rely on this to find their view with getChildAt(index).
        removeViewAt(position);
        Tab removedTab = tabs.remove(position);
        if (removedTab != null) {
            removedTab.setIndex(-1);
        }
        final int newTabCount = tabs.size();
        for (int i = position; i < newTabCount; i++) {
            tabs.get(i).setIndex(i);
        }
        if (selectedTabPosition == position) {
            // Removing the selected tab moves the selection to the tab before it, or to the new
            // first tab when position was 0. It becomes null when no tabs are left. The listener's
            // onTabUnselected then receives the removed tab, whose index is already -1.
            selectTab(tabs.isEmpty() ? null : tabs.get(Math.max(0, position - 1)));
        }
    }

    /**
     * Remove all tabs from this layout.
     */
    public void removeAllTabs() {
        // Remove all the views
        removeAllViews();
        // selectedTab is left as it was and no listener callback fires. The old selected tab keeps
        // the field but now has index -1.
        for (Iterator<Tab> i = tabs.iterator(); i.hasNext(); ) {
            final Tab tab = i.next();
            i.remove();
            tab.setIndex(-1);
        }
    }

    /**
     * Create a tab view to represent the given tab.
     *
     * @param tab The tab to represent
     * @param tabLayoutParam The tab layout params
     */
    private TabView createTabView(final Tab tab, final @NonNull TabView.TabLayoutParam tabLayoutParam) {
        final TabView tabView = new TabView(getContext(), tabLayoutParam);
        tabView.setTag(tab);
        tabView.setFocusable(true);
        // One listener is shared by all tab views. It finds its Tab through the view tag set
        // above.
        if (tabClickListener == null) {
            tabClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Tab tab = (Tab) v.getTag();
                    tab.select();
                }
            };
        }
        tabView.setOnClickListener(tabClickListener);

        // 改变TabView背景
        if (tabBackgroundResId != 0) {
            tabView.setBackgroundResource(tabBackgroundResId);
        }

        if (tabTextSize != 0) {
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }

        // Here and in the setters, 0 means "not set", so a fully transparent colour (0) can never
        // be applied this way.
        if (badgeBgColor!=0) {
            tabView.setImageBgColor(badgeBgColor);
        }

        if (badgeTextColor!=0) {
            tabView.setImageTextColor(badgeTextColor);
        }

        // The layout background is set again each time a tab view is created, as long as a colour
        // was stored.
        if (tabLayoutBackgroundColor!=0) {
            this.setBackgroundColor(tabLayoutBackgroundColor);
        }

        // A colour set on the tab itself takes precedence over the layout-wide tabTextColor.
        if(tab.getTextColor()!=null){
            tabView.setTextColor(tab.getTextColor());
        }else if(tabTextColor!=null){
            tabView.setTextColor(tabTextColor);
        }
        //设置Drawable的padding
        Rect normalPadding = tab.getNormalPadding();
        if(normalPadding==null){
            normalPadding = this.tabNormalPadding;
        }
        Rect selectPadding = tab.getSelectPadding();
        if(selectPadding==null){
            selectPadding = this.tabSelectPadding;
        }
        tabView.updateDrawablePaddingParams(normalPadding, selectPadding);
        updateTabView(tab, tabView);
        return tabView;
    }

    /**
     * Updates the minimum tab height from the current tab views.
     */
    private void updateMinTabHeight() {
        int minHeight = Integer.MAX_VALUE;
        final int count = getChildCount();

        if(count>0) {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof TabView) {

                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)child.getLayoutParams();
                    minHeight = Math.min(child.getHeight() + lp.topMargin + lp.bottomMargin
                            + tabNormalPadding.top + tabNormalPadding.bottom,
                            minHeight);
                }
            }

            if (minHeight == Integer.MAX_VALUE) {
                minHeight = 0;
            }

            if(minHeight!=mMinTabHeight){
                mMinTabHeight = minHeight;
            }
        }
    }

    public int getMinTabHeight(){
        return this.mMinTabHeight;
    }

    /**
     * Update the information in a tab view from a Tab
     */
    private void updateTabView(final Tab tab, final TabView tabView) {
        tabView.setText(tab.text);
        tabView.setImageDrawable(tab.icon);
        tabView.setNumber(tab.number);
    }

    private void configureTab(Tab tab, int position) {
        tab.setIndex(position);
        // ArrayList.add throws IndexOutOfBoundsException unless 0 <= position <= size. Tabs after
        // the insertion point shift by one and are renumbered.
        tabs.add(position, tab);

        final int count = tabs.size();
        for (int i = position + 1; i < count; i++) {
            tabs.get(i).setIndex(i);
        }
    }

    private void addTabView(Tab tab, boolean setSelected, TabView.TabLayoutParam tabLayoutParam) {
        addTabViewInternal(tab, -1, setSelected, tabLayoutParam);
    }

    private void addTabView(Tab tab, int position, boolean setSelected, TabView.TabLayoutParam tabLayoutParam) {
        addTabViewInternal(tab, position, setSelected, tabLayoutParam);
    }

    private void addTabViewInternal(Tab tab, int position, boolean setSelected, TabView.TabLayoutParam tabLayoutParam) {
        // Without explicit params, the default params carry the layout's showTabText setting.
        if(tabLayoutParam==null){
            tabLayoutParam = new TabView.TabLayoutParam(-1, -1, -1).setVisible(this.showTabText);
        }

        //如果Tab单独设置了色值，则应用单独设置的颜色值
        tabLayoutParam.setTextColor(tab.getTextColor());

        final TabView tabView = createTabView(tab, tabLayoutParam);
        // A position of -1 appends the view at the end.
        addView(tabView, position, createLayoutParamsForTabs());
        if (setSelected) {
            tabView.setSelected(true);
        }
    }

    private LinearLayout.LayoutParams createLayoutParamsForTabs() {
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.width = 0;
        lp.weight = 1;
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }

    private int dpToPx(int dps) {
        // Rounds to the nearest pixel, for example 48dp at density 1.5 gives 72px.
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST is narrowed to min(48dp, offered size) and UNSPECIFIED becomes exactly 48dp, so
        // wrap_content gives a fixed height. EXACTLY passes through unchanged. At density 2.0,
        // 48dp is 96px, and an AT_MOST limit of 80px yields exactly 80px.
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(dpToPx(DEFAULT_HEIGHT),
                        MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(DEFAULT_HEIGHT),
                        MeasureSpec.EXACTLY);
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateMinTabHeight();
    }

    private void setSelectedTabView(int position) {
        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = getChildAt(i);
            final boolean isSelected = i == position;
            child.setSelected(isSelected);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState produced by onSaveInstanceState, otherwise the cast
        // fails.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        int position = ss.index;
        // The saved index is applied only if that many tabs already exist, so tabs must be added
        // before state is restored. Otherwise the selection is ignored.
        if (position >= 0 && position < tabs.size()) {
            selectTab(tabs.get(position));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // With no selection, 0 is saved.
        int index = selectedTab != null ? selectedTab.getIndex() : 0;
        ss.index = index;
        return ss;
    }

    void selectTab(final Tab tab) {
        // Choosing the already selected tab only fires onTabReselected. Selecting null when
        // nothing is selected does nothing.
        if (selectedTab == tab) {
            if (selectedTab != null) {
                if (onnTabSelectedListener != null) {
                    onnTabSelectedListener.onTabReselected(selectedTab);
                }
            }
        } else {
            // A null tab gives -1, which matches no child, so every tab view is deselected.
            final int newPosition = tab != null ? tab.getIndex() : -1;
            // View states change first, then onTabUnselected runs while selectedTab still holds
            // the old tab, and only then is the field switched and onTabSelected fired.
            setSelectedTabView(newPosition);

            if (selectedTab != null) {
                if (onnTabSelectedListener != null) {
                    onnTabSelectedListener.onTabUnselected(selectedTab);
                }
            }

            selectedTab = tab;

            if (selectedTab != null) {
                if (onnTabSelectedListener != null) {
                    onnTabSelectedListener.onTabSelected(selectedTab);
                }
            }
        }
    }

    /**
     * Set the tab text's color
     * @param color color
     */
    public void setTabTextColor(int color){
        final int size = getChildCount();
        for(int i=0;i<size;i++){
            // Every child is cast to TabView, so adding any other child view makes this throw
            // ClassCastException. This overload only restyles existing tabs and is not remembered
            // for tabs added later.
            TabView tabView = (TabView)getChildAt(i);
            tabView.setTextColor(color);
        }
    }

    /**
     * Set the tab text's color
     * @param colorStateList colors
     */
    public void setTabTextColor(ColorStateList colorStateList){
        if(colorStateList==null){
            return;
        }
        // Stored so that tabs created later fall back to this colour. A null argument is ignored
        // and leaves everything unchanged.
        tabTextColor = colorStateList;
        final int size = getChildCount();
        for(int i=0;i<size;i++){
            TabView tabView = (TabView)getChildAt(i);
            tabView.setTextColor(colorStateList);
        }
    }

    /**
     * Set the tab layout's background color
     * @param color color
     */
    public void setTabLayoutBackgroundColor(int color){
        if(color ==0){
            return;
        }
        tabLayoutBackgroundColor = color;
        this.setBackgroundColor(color);
    }

    public void setBadgeBgColor(int colorId){
        if(colorId==0){
            return;
        }
        this.badgeBgColor = colorId;
        final int size = getChildCount();
        for(int i=0;i<size;i++){
            TabView tabView = (TabView)getChildAt(i);
            tabView.setImageBgColor(colorId);
        }
    }

    public void setBadgeTextColor(int colorId){
        if(colorId==0){
            return ;
        }
        this.badgeTextColor = colorId;
        final int size = getChildCount();
        for(int i=0;i<size;i++){
            TabView tabView = (TabView)getChildAt(i);
            tabView.setImageTextColor(colorId);
        }
    }

    /**
     * Copies into the existing rect. Tabs created afterwards without their own padding use these
     * values. This overload takes a Rect and is separate from View.setPadding(int, int, int, int).
     */
    public void setPadding(Rect padding){
        if(padding!=null){
            this.tabNormalPadding.set(padding);
        }
    }

    public void setSelectPadding(Rect padding){
        if(padding!=null){
            this.tabSelectPadding.set(padding);
        }
    }

    /**
     * A tab in this layout. Instances can be created via {@link #newTab()}.
     */
    public static final class Tab {

        private final TabLayout parent;

        private Drawable icon;

        private CharSequence text;

        /**
         * A number shown in the tab
         */
        private int number = -1;

        private String tag;

        private int index = -1;

        private ColorStateList textColor;
        private Rect normalPadding;
        private Rect selectPadding;

        /**
         * Package-private, so tabs come from newTab() and stay bound to that layout. addTab and
         * removeTab reject tabs bound to another layout.
         */
        Tab(TabLayout parent) {
            this.parent = parent;
        }

        /**
         * Returns the position of this tab in the layout.
         *
         * @return Current position, or -1 if this tab is not currently in the layout.
         */
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Select this tab.
         */
        public void select() {
            parent.selectTab(this);
        }

        /**
         *
         * @param number the number shown on the tab
         */
        public void setNumber(int number) {
            this.number = number;
            // An index of -1 means the tab is not in the layout, so only the stored value changes
            // and the view is built from it when the tab is added.
            if (index > -1) { // If the position is invalid, it might be removing, and the relative view will be null
                final TabView tabView = (TabView) parent.getChildAt(index);
                if (null != tabView) {
                    tabView.setNumber(number);
                }
            }
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
            if (index > -1) {
                final TabView tabView = (TabView) parent.getChildAt(index);
                if (null != tabView) {
                    tabView.setImageDrawable(icon);
                }
            }
        }

        public void setIconRes(int resId) {
            setIcon(ContextCompat.getDrawable(parent.getContext(), resId));
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setText(CharSequence text) {
            this.text = text;
            if (index > -1) {
                final TabView tabView = (TabView) parent.getChildAt(index);
                if (null != tabView) {
                    tabView.setText(text);
                }
            }
        }

        public void setTextRes(int resId) {
            setText(parent.getResources().getString(resId));
        }

        public void setTextColor2(ColorStateList textColor){
            this.textColor = textColor;
            if (index > -1) {
                final TabView tabView = (TabView) parent.getChildAt(index);
                if (null != tabView) {
                    tabView.setTextColor(textColor);
                }
            }
        }

        public ColorStateList getTextColor(){
            return this.textColor;
        }

        public Rect getNormalPadding(){
            return normalPadding;
        }

        public Rect getSelectPadding(){
            return selectPadding;
        }

        public void setPadding2(Rect normalPadding, Rect selectPadding){
            this.normalPadding = normalPadding;
            this.selectPadding = selectPadding;
            if (index > -1) {
                final TabView tabView = (TabView) parent.getChildAt(index);
                tabView.updateDrawablePaddingParams(normalPadding, selectPadding);
                tabView.setSelected(tabView.isSelected());
            }
        }
    }

    /**
     * Callback interface invoked when a tab's selection state changes.
     */
    public interface OnTabSelectedListener {
        /**
         * Called when a tab enters the selected state.
         *
         * @param tab The tab that was selected
         */
        void onTabSelected(Tab tab);

        /**
         * Called when a tab exits the selected state.
         *
         * @param tab The tab that was unselected
         */
        void onTabUnselected(Tab tab);

        /**
         * Called when a tab that is already selected is chosen again.
         *
         * @param tab The tab that was reselected.
         */
        void onTabReselected(Tab tab);
    }

    /**
     * State persisted across a pause/resume cycle for the tabs layout.
     */
    private static class SavedState extends BaseSavedState {

        private int index;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            index = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(index);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Creates and returns an {@link android.support.v4.view.ViewPager.OnPageChangeListener} which
     * selects the tab of a page selected by dragging.
     *
     * @return the listener
     */
    public ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new TabPageChangeListener();
    }

    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private boolean dragging = false;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only page changes that happen while the user drags select a tab. setCurrentItem from
            // code leaves dragging false. The flag stays set through SETTLING and is cleared only
            // at IDLE, so a page chosen while settling after a fling still selects its tab.
            if(dragging) {
                // Throws IndexOutOfBoundsException if the pager has more pages than there are
                // tabs.
                final TabLayout.Tab tab = TabLayout.this.getTabAt(position);
                tab.select();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(state==ViewPager.SCROLL_STATE_DRAGGING){
                this.dragging = true;
            }else if(state==ViewPager.SCROLL_STATE_IDLE){
                this.dragging = false;
            }
        }
    }
}
