/*
 * Base activity for tabbed screens. A subclass builds the tab manager in initViewOnCreate.
 * onCreate then applies a tab page setting, subscribes to badge events and honors any tab
 * selection carried by the launching intent. The setting key comes from the intent's
 * container-scheme extra, otherwise getDefaultTabKey, otherwise the manager's own default key, and
 * the matching TabPageSetting from TabPageManager is handed to the manager. Badge events update
 * the manager until onDestroy unregisters the receiver, and if initViewOnCreate returns null none
 * of these steps run.
 */
package com.alibaba.cloudmeeting.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.apiservice.home.TabBadgeEvent;
import com.obravex.uiskeleton.baseui.BaseActivity;
import com.obravex.uiskeleton.tabpage.TabActivity;
import com.obravex.uiskeleton.tabpage.TabPageManager;
import com.obravex.uiskeleton.tabpage.TabPageSetting;

/**
 * Tab页面的Activity
 *
 */
public abstract class ConfigTabActivity extends BaseActivity {

    /**
     * Null when the subclass chose not to build the tab UI, so every use checks it first.
     */
    protected TabActivity.TabManager mTabManager;
    private EventReceiver<TabBadgeEvent> badgeEventReceiver;

    /**
     * Intent extra names for the tab page setting key, a tab scheme to select and a tab index to
     * select.
     */
    protected static final String KEY_TAB_CONTAINER_SCHEME = "containerScheme";
    protected static final String KEY_TAB_SCHEME_STRING = "tabScheme";
    protected static final String KEY_TAB_SCHEME_INDEX = "tabIndex";

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabManager = initViewOnCreate();

        // A null manager means the subclass skipped building the UI, as MainActivity does when it
        // redirects and finishes. In that case layout, receivers and intent handling are all
        // skipped.
        if (mTabManager == null) {
            return;
        }
        Intent intent = getIntent();
        // The tabs are configured before the intent's selection is applied to them.
        configTabLayout(getTabPageKey(intent));
        registerEventReceiver();
        handleSchemeIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventReceiver();
    }

    /**
     * 初始化TabManager，用以处理 configTabLayout
     *
     * @return
     */
    abstract protected TabActivity.TabManager initViewOnCreate();

    /**
     * 处理 scheme 请求
     *
     * @param intent
     * @return true-若处理成功，false-不需要处理或处理失败
     */
    protected boolean handleSchemeIntent(Intent intent) {
        if (intent == null || mTabManager == null) {
            return false;
        }
        // 通过 schemekey 选择 tab 页面
        String schemeUrl = intent.getStringExtra(KEY_TAB_SCHEME_STRING);
        int index = intent.getIntExtra(KEY_TAB_SCHEME_INDEX, -1);
        // A scheme extra wins over an index. The index default of -1, used when its extra is
        // absent, selects nothing.
        if (!TextUtils.isEmpty(schemeUrl)) {
            mTabManager.select(schemeUrl);
            return true;
        }
        if (index >= 0) {
            mTabManager.select(index);
            return true;
        }
        return false;
    }

    protected void registerEventReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (badgeEventReceiver == null) {
            //注册Badge消息
            badgeEventReceiver = event -> {
                if (mTabManager != null) {
                    mTabManager.showTabBadge(event.getBadgeText(), event.getBadgeCount());
                }
            };
            BundlePlatform.getBundleContext().registerEventReceiver(TabBadgeEvent.class, badgeEventReceiver);
        }
    }

    protected void unregisterEventReceiver() {
        if (badgeEventReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(TabBadgeEvent.class, badgeEventReceiver);
        }
        // Reset so a later registerEventReceiver creates and registers a fresh receiver.
        badgeEventReceiver = null;
    }

    protected String getTabPageKey(Intent intent) {
        String containerScheme = null;
        // Reading the extra throws on a null intent. Any exception is logged and treated like a
        // missing key.
        try {
            containerScheme = intent.getStringExtra(KEY_TAB_CONTAINER_SCHEME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(containerScheme)) {
            return getDefaultTabKey();
        }
        return containerScheme;
    }

    protected void configTabLayout(String tabPageKey) {
        // An empty key falls back to the manager's default key; with no manager it stays null.
        if (TextUtils.isEmpty(tabPageKey)) {
            if (mTabManager == null) {
                tabPageKey = null;
            } else {
                tabPageKey = mTabManager.getDefaultSettingKey();
            }
        }

        TabPageSetting tabSetting = TabPageManager.getInstance().getSetting(tabPageKey);
        // An unknown key yields no setting and leaves the layout untouched.
        if (tabSetting == null || mTabManager == null) {
            return;
        }
        mTabManager.configTabLayout(tabSetting);
    }

    protected String getDefaultTabKey() {
        // Null lets configTabLayout fall back to the manager's default key; subclasses override
        // this to name their own tab page.
        return null;
    }

}
