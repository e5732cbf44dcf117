/*
 * Home screen. Before building tabs it sends users without privacy consent to StartUpActivity and
 * signed-out users to GuestGuideActivity, finishing itself in both cases. For a signed-in user it
 * inflates the home layout and returns a DefaultTabManager, with the tab page setting key
 * defaulting to "meeting". Receivers registered on the bundle context close the activity on quit
 * or logout and run UpgradeHandler when an upgrade event says one is needed; onDestroy unregisters
 * them. The first onResume posts MainPageResumeEvent and requests an update check. Intents that do
 * not select a tab go to the external-link router, and login is started first if the user is
 * signed out.
 */
package com.alibaba.cloudmeeting.main;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.StartUpActivity;
import com.alibaba.cloudmeeting.login.GuestGuideActivity;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.event.LogoutEvent;
import com.alibaba.cloudmeeting.router.OutRouterHelper;
import com.alibaba.cloudmeeting.upgrade.UpgradeHandler;
import com.alibaba.cloudmeeting.upgrade.bean.UpgradeData;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.apiservice.home.MainPageResumeEvent;
import com.obravex.apiservice.home.QuitAppEvent;
import com.obravex.baseutil.utils.NetworkUtils;
import com.obravex.thanosapiservice.upgrade.IThanosUpgradeService;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.widget.TabLayout;
import com.obravex.uiskeleton.tabpage.DefaultTabManager;
import com.obravex.uiskeleton.tabpage.TabActivity;

public class MainActivity extends ConfigTabActivity {
    /**
     * Time of the latest update check request, set only when the network was available.
     */
    private long mLastUpdateCheckTime;
    private EventReceiver<QuitAppEvent> mQuiteAppEventReceiver;
    /**
     * Limits the page-resume event and update check to the first onResume of this instance.
     */
    private boolean mIsFirstTimeLaunch = true;
    private EventReceiver<UpgradeData> upgradeEventReceiver = null;
    private EventReceiver<LogoutEvent> logoutEventReceiver = null;


    /**
     * Time of the last back press that did not close the screen; 0 means no press yet.
     */
    private long lastBackPressedTime = 0;

    @Override
    protected TabActivity.TabManager initViewOnCreate() {

        // Returning null makes ConfigTabActivity.onCreate skip all tab setup while this activity
        // finishes. The zero transition hides the switch to the redirect screen.
        if (!StartUpActivity.isPrivacyAgreed(this)) {
            overridePendingTransition(0, 0);
            Intent intent = new Intent(this, StartUpActivity.class);
            startActivity(intent);
            finish();
            return null;
        }

        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        // A missing user service is treated the same as being signed out.
        if (userService == null || !userService.isLogin()) {
            overridePendingTransition(0, 0);
            Intent intent = new Intent(this, GuestGuideActivity.class);
            startActivity(intent);
            finish();
            return null;
        }
        ThanosLoginManager.getInstance().sendLoginEvent(true);

        this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_home);
        registerOpReceiver();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar), 0);
        getWindow().setNavigationBarColor(Color.WHITE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The "home" argument goes to the manager itself. The tab page setting is chosen
        // afterwards in configTabLayout from the container-scheme extra or getDefaultTabKey.
        return new DefaultTabManager(getSupportFragmentManager(), viewPager, tabLayout, "home");

    }

    private void registerOpReceiver() {
        // Each receiver is created once and reused. It is registered here and removed and nulled
        // in onDestroy.
        if (mQuiteAppEventReceiver == null) {
            mQuiteAppEventReceiver = event -> finish();
        }
        BundlePlatform.getBundleContext().registerEventReceiver(QuitAppEvent.class, mQuiteAppEventReceiver);//退出App

        //以下主要是升级使用：
        if (upgradeEventReceiver == null) {
            upgradeEventReceiver = upgradeData -> {
                // Only an event whose release info is marked as needing an upgrade starts
                // UpgradeHandler; any other event is ignored.
                if (upgradeData != null && upgradeData.upgradeReleaseInfo != null && upgradeData.upgradeReleaseInfo.needUpgrade) {
                    UpgradeHandler updateHandler = new UpgradeHandler(upgradeData);
                    updateHandler.doUpdate(MainActivity.this);
                }
            };
        }
        BundlePlatform.getBundleContext().registerEventReceiver(UpgradeData.class, upgradeEventReceiver);

        if (logoutEventReceiver == null) {
            logoutEventReceiver = event -> finish();
        }
        BundlePlatform.getBundleContext().registerEventReceiver(LogoutEvent.class, logoutEventReceiver);//退出App
    }


    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A running instance reuses the launch-time handling, so a new intent can switch tabs or
        // follow a link.
        handleSchemeIntent(intent);
    }

    @Override
    public boolean handleSchemeIntent(Intent intent) {
        // 处理由 粘贴、显式调用、URI 等请求时的相关逻辑
        if (super.handleSchemeIntent(intent)) {
            // A tab selection from the intent ends handling here.
            return true;
        }

        if (intent == null) {
            return false;
        }
        handleLocalIntent(intent);
        // Whatever handleLocalIntent decided, OutRouterHelper is then asked to process its pending
        // intent.
        OutRouterHelper.getInstance().handlePendingIntent(this);
        // Any non-null intent that reaches this point is reported as handled.
        return true;
    }

    /**
     * 处理 本地 Schema 请求
     *
     * @param intent
     * @return true-需要等待处理结果，false-完成处理
     */
    private boolean handleLocalIntent(Intent intent) {
        // A launch from the recent-apps list replays an old intent, so it is neither stored nor
        // used to start login again.
        boolean isFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (isFromHistory) {
            return true;
        }
        IUserService iUserService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (iUserService == null || !iUserService.isLogin()) {
            // 先登录 再 去处理 pendingIntent 请求
            OutRouterHelper.getInstance().setPendingIntent(intent);
            ThanosLoginManager.getInstance().login();
            return true;
        }
        return false;
    }

    public void checkAndShowUpdateView() {
        if (!NetworkUtils.isNetworkAvailable(this)) {//当前无网络,不检查
            return;
        }
        // Recorded only when a check is actually attempted.
        mLastUpdateCheckTime = System.currentTimeMillis();
        IThanosUpgradeService upgradeService = BundlePlatform.getBundleContext().getGlobalService(IThanosUpgradeService.class);
        // A missing upgrade service quietly skips the check.
        if (upgradeService != null) {
            upgradeService.checkUpgrade();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // super.onDestroy has already removed the badge receiver. Each receiver here is removed
        // and nulled, so a repeated call does nothing.
        if (mQuiteAppEventReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(QuitAppEvent.class, mQuiteAppEventReceiver);
            mQuiteAppEventReceiver = null;
        }

        if (upgradeEventReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(UpgradeData.class, upgradeEventReceiver);
            upgradeEventReceiver = null;
        }

        if (logoutEventReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(LogoutEvent.class, logoutEventReceiver);
            logoutEventReceiver = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // Example: after a press at 10000 ms, a press at 11500 (a gap of 1500) closes the screen,
        // while one at 12500 (a gap of 2500) only restarts the window.
        long time = System.currentTimeMillis();
        if (time - lastBackPressedTime < 2000) {     //两秒内双击关闭应用
            super.onBackPressed();
        } else {                                     //用户第一次点击
            lastBackPressedTime = time;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirstTimeLaunch) {
            mIsFirstTimeLaunch = false;
            // Runs once per activity instance, on its first resume.
            BundlePlatform.getBundleContext().sendEvent(new MainPageResumeEvent());
            //版本升级检查
            checkAndShowUpdateView();
            return;
        }
    }


    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected String getDefaultTabKey() {
        // Used when the launching intent carries no container-scheme extra.
        return "meeting";
    }

}
