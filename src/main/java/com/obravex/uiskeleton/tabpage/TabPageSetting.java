/*
 * Describes one tab group: its key, the container activity class name, a launch flag, the ordered
 * TabItems, and colours and padding for the TabLayout. Settings are created only through Builder,
 * which makes each item's scheme start with the group key. hasScheme and indexOfScheme let the
 * router turn a scheme into a position that matches DefaultTabManager's tab index, because both
 * follow getTabItems order. The Builder shown has no setters for colours, text colour or padding,
 * so built settings keep 0, null and empty Rects for them.
 */
package com.obravex.uiskeleton.tabpage;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabPageSetting {

    /**
     * Fields are package-private; DefaultTabManager copies them into a TabView.TabLayoutParam.
     */
    public final static class TabItemParam{
        int width;
        int height;
        int bottomMargin;
    }

    /**
     * 定义单个TabItem的实现规范
     * 如果需要自定义某个Item的显示，可以创建继承自TabItem的类并实现对应的位置
     */
    public static class TabItem implements Serializable {
        protected int mTitleResId;
        protected int mIconResId;
        protected Drawable mIconDrawable;
        /**
         * The pager adapter instantiates this class through its no-arg constructor.
         */
        protected Class<? extends Fragment> mFragClass;
        protected ColorStateList mTextColor;
        /**
         * Set by Builder.addItem and then used as the tab's tag.
         */
        protected String mScheme;
        protected Rect mPadding;
        protected Rect mSelectPadding;
        protected boolean mIconSizeChange;

        /**
         * TabPageManager creates items reflectively through this constructor or a subclass's
         * no-arg one; any field it leaves unset stays 0 or null.
         */
        public TabItem() {
        }

        public TabItem(@StringRes int titleResId, @DrawableRes int iconResId, Class<? extends Fragment> fragClass) {
            mTitleResId = titleResId;
            mIconResId = iconResId;
            mFragClass = fragClass;
        }

        public TabItem(@StringRes int titleResId, Drawable iconDrawable, Class<? extends Fragment> fragClass) {
            mTitleResId = titleResId;
            mIconDrawable = iconDrawable;
            mFragClass = fragClass;
        }

        public void setScheme(String scheme) {
            mScheme = scheme;
        }

        public String getScheme() {
            return mScheme;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getIconResId() {
            return mIconResId;
        }

        public void setIconDrawable(Drawable iconDrawable) {
            this.mIconDrawable = iconDrawable;
        }

        public Drawable getIconDrawable() {
            return mIconDrawable;
        }

        public Class<? extends Fragment> getFragClass() {
            return mFragClass;
        }

        public ColorStateList getTextColor() {
            return mTextColor;
        }

        public void setTextColor(ColorStateList textColor) {
            this.mTextColor = textColor;
        }

        public Rect getPadding() {
            return mPadding;
        }

        public Rect getSelectPadding() {
            return mSelectPadding;
        }

        public void setPadding(Rect padding, Rect selectPadding) {
            this.mPadding = padding;
            this.mSelectPadding = selectPadding;
        }

        /**
         * Null makes the tab use the layout's default params; subclasses override this to size a
         * tab.
         */
        public TabItemParam getTabParam() {
            return null;
        }
    }

    private final String key;
    private final String containerName;
    private final String flag;
    private final List<TabItem> tabItems;
    private int tabLayoutBackgroundColor;
    private int badgeBgColor;
    private int badgeTextColor;
    /**
     * Padding values are copied with Rect.set, so later changes to the caller's Rects do not reach
     * this setting.
     */
    private final Rect padding = new Rect();
    private final Rect selectPadding = new Rect();
    private ColorStateList tabTextColor;

    private TabPageSetting(String key, String container, String flag, List<TabItem> tabItems,
                           int backgroundColor, int badgeBg, int badgeTextColor,
                           ColorStateList tabTextColor, Rect padding, Rect selectPadding) {
        containerName = container;
        this.tabItems = tabItems;
        this.key = key;
        this.flag = flag;
        this.tabLayoutBackgroundColor = backgroundColor;
        this.badgeBgColor = badgeBg;
        this.badgeTextColor = badgeTextColor;
        this.tabTextColor = tabTextColor;
        if (padding != null) {
            this.padding.set(padding);
        }
        if (selectPadding != null) {
            this.selectPadding.set(selectPadding);
        }
    }

    public String getContainerName() {
        return containerName;
    }

    public List<TabItem> getTabItems() {
        return tabItems;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * 判断指定的scheme是否属于当前TabPage定义的场景
     */
    public boolean hasScheme(String scheme){
        if(TextUtils.isEmpty(scheme)){
            return false;
        }

        //检查scheme是否属于定义的tab scheme
        if(scheme.startsWith(key)){
            for(TabItem tabItem : tabItems){
                if(scheme.equals(tabItem.getScheme())){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 查找指定scheme的位置
     * @return scheme所在的位置
     */
    public int indexOfScheme(String scheme){
        if(TextUtils.isEmpty(scheme)){
            return -1;
        }

        // The position counts every item in list order, so it equals the tab index built from the
        // same list.
        int index = 0;
        for(TabItem tabItem : tabItems){
            if(tabItem.getScheme().equals(scheme)){
                return index;
            }
            index++;
        }

        return -1;
    }

    public int getTabLayoutBackgroundColor() {
        return tabLayoutBackgroundColor;
    }

    public int getBadgeBgColor() {
        return badgeBgColor;
    }

    public int getBadgeTextColor() {
        return badgeTextColor;
    }

    public ColorStateList getTabTextColor() {
        return tabTextColor;
    }

    public Rect getPadding2() {
        return padding;
    }

    public Rect getSelectPadding2() {
        return selectPadding;
    }

    public static class Builder {
        List<TabItem> tabItems = new ArrayList<>();
        final String key;
        private int tabLayoutBackgroundColor;
        private int badgeBgColor;
        private int badgeTextColor;
        private Rect padding;
        private Rect selectPadding;
        private ColorStateList tabTextColor;
        String container;
        private String flag;

        /**
         * 注意，此处的key是给tab分组用的，用来区别不同的tab组合
         * @param key tab组合的key，如果为空则使用默认的tabs
         */
        public Builder(String key) {
            // A null or empty key falls back to "tabs".
            if (TextUtils.isEmpty(key)) {
                this.key = "tabs";
            } else {
                this.key = key;
            }
        }

        public Builder addItem(String scheme, TabItem tabItem) {
            if (tabItem != null) {
                // With key "home", "mine" becomes "home/mine" and "home/mine" stays as is; this is
                // a plain prefix test, so "homepage" is also kept unchanged.
                if (scheme.startsWith(key)) {
                    tabItem.setScheme(scheme);
                } else {
                    tabItem.setScheme(key + "/" + scheme);
                }
                // Null items are dropped, so positions count only the items actually added.
                tabItems.add(tabItem);
            }
            return this;
        }

        public Builder setContainer(String container) {
            this.container = container;
            return this;
        }

        public TabPageSetting build() {
            // Without at least one item no setting is produced, and loadConfig reports failure.
            if (tabItems.size() < 1) {
                return null;
            }
            // The item list is passed as an unmodifiable view of the Builder's list.
            return new TabPageSetting(
                    key,
                    container,
                    flag,
                    Collections.unmodifiableList(tabItems),
                    tabLayoutBackgroundColor,
                    badgeBgColor,
                    badgeTextColor,
                    tabTextColor,
                    padding,
                    selectPadding);
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
