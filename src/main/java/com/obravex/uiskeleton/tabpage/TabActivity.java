/*
 * Base activity for a tab page. onCreate asks the subclass for a TabManager, configures it with
 * the setting found under the intent's container scheme, or under the manager's default key,
 * registers for badge events, and selects the tab named by the intent. This order is needed
 * because tabs exist only after configuration, and selection before then finds nothing. onDestroy
 * unregisters the badge receiver.
 */
package com.obravex.uiskeleton.tabpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.Event;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.apiservice.home.TabBadgeEvent;
import com.obravex.uiskeleton.baseui.BaseActivity;

public abstract class TabActivity extends BaseActivity {
    /**
     * Null if createTabManager returns null; every use here checks for that.
     */
    protected TabManager tabManager;
    /**
     * Non-null only while registered with the bundle context.
     */
    private EventReceiver<TabBadgeEvent> badgeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // need a Tab Manager
        tabManager = createTabManager();

        // Order matters: the manager is created before configTabs uses it, and tabs are configured
        // before selectTabFromIntent selects one.
        Intent intent = getIntent();
        // 配置TabPage
        configTabs(getContainerScheme(intent));

        // 注册Tab事件相关的监听
        registerBadgeReceiver();

        // 根据Intent传入的参数选择对应的tab
        selectTabFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBadgeReceiver();
    }

    /**
     * 实现如何处理TabPage及监听Tab切换过程
     */
    protected abstract TabManager createTabManager();

    /**
     * A scheme extra wins over an index extra; the route bus sets both, so the scheme is used.
     * Returns true when either extra is present, even if no tab matches it.
     */
    protected boolean selectTabFromIntent(Intent intent) {
        if (intent == null || tabManager == null) {
            return false;
        }

        String scheme = intent.getStringExtra(TabPageRouteBus.KEY_TAB_SCHEME);
        int index = intent.getIntExtra(TabPageRouteBus.KEY_TAB_INDEX, -1);

        if (!TextUtils.isEmpty(scheme)) {
            tabManager.select(scheme);
            return true;
        }

        if (index >= 0) {
            tabManager.select(index);
            return true;
        }

        return false;
    }

    protected void registerBadgeReceiver() {
        // Skips registration if a receiver already exists, so repeated calls register only once.
        if (badgeReceiver == null) {
            badgeReceiver = new EventReceiver() {
                @Override
                public void onEvent(Event event) {
                    onTabBadge((TabBadgeEvent) event);
                }

                public void onTabBadge(TabBadgeEvent event) {
                    if (tabManager != null) {
                        // The event's badge text is matched against tab tags, which are schemes,
                        // and the count becomes that tab's number.
                        tabManager.showTabBadge(event.getBadgeText(), event.getBadgeCount());
                    }
                }
            };

            BundlePlatform.getBundleContext().registerEventReceiver(TabBadgeEvent.class, badgeReceiver);
        }
    }

    protected void unregisterBadgeReceiver() {
        if (badgeReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(TabBadgeEvent.class, badgeReceiver);
        }
        // Cleared so that registerBadgeReceiver can register again later.
        badgeReceiver = null;
    }

    /**
     * 读取intent中的key为containerScheme的启动参数，containerScheme标识本容器页面来处理哪一组tab菜单
     *
     * @param intent
     */
    protected String getContainerScheme(Intent intent) {
        // A null intent makes getStringExtra throw; the catch turns that into a null result.
        String containerScheme = null;
        try {
            containerScheme = intent.getStringExtra(TabPageRouteBus.KEY_TAB_CONTAINER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return containerScheme;
    }

    /**
     * 配置当前页面管理的tab菜单内容及实现
     *
     * @param orginalContainScheme 由本页面来处理的tab菜单key
     */
    protected void configTabs(String orginalContainScheme) {
        // An empty or missing container scheme falls back to the manager's default key, or to null
        // if there is no manager.
        if (TextUtils.isEmpty(orginalContainScheme)) {
            orginalContainScheme = tabManager != null ? tabManager.getDefaultSettingKey() : null;
        }
        // found tab page
        TabPageSetting setting = TabPageManager.getInstance().getSetting(orginalContainScheme);
        // With no matching setting the tabs stay unconfigured, so later select calls find no tab.
        if (setting == null || tabManager == null) {
            return;
        }
        // 配置tab
        tabManager.configTabLayout(setting);
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    /**
     * Controller the activity drives; DefaultTabManager is the implementation in this package.
     */
    public interface TabManager {
        /**
         * 返回TabPage模块的默认key
         */
        String getDefaultSettingKey();

        /**
         * 返回当前选中的Fragment
         */
        Fragment getCurrentFragment();

        /**
         * 显示Tab选择菜单
         */
        void showTabLayout(boolean visible);

        /**
         * 配置Tabpage的样式
         */
        void configTabLayout(TabPageSetting setting);

        /**
         * 根据位置选中对应的Tab
         */
        void select(int index);

        /**
         * 支持通过Uri查找并选中对应的tab，tab的uri通过TabInfo内部类中的scheme配置。
         */
        void select(String scheme);

        /**
         * 显示某个tab的小红点
         *
         * @param tabScheme tab的uri，通过TabInfo内部类中的scheme配置
         * @param count     显示的小红点的数字
         */
        void showTabBadge(String tabScheme, int count);
    }
}
