/*
 * Starts the main app bundle. start registers router buses, the global router, user, upgrade and
 * token services, and three event receivers, then configures the pattern-lock theme and the image
 * cache and whitens the navigation bar of each created activity. stop unregisters those receivers
 * before the base class stops. A successful login event binds the push account, records the login
 * with the tracker and logs a monitor event. A logout event clears the storage cache.
 */
package com.alibaba.cloudmeeting.activator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.BuildConfig;
import com.alibaba.cloudmeeting.LockTitleBar;
import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.h5.WebPageRouterBus;
import com.alibaba.cloudmeeting.login.LoginRouterBus;
import com.alibaba.cloudmeeting.login.ThanosTokenServiceImpl;
import com.alibaba.cloudmeeting.login.ThanosUserServiceImpl;
import com.alibaba.cloudmeeting.login.event.LoginResultEvent;
import com.alibaba.cloudmeeting.login.event.LogoutEvent;
import com.alibaba.cloudmeeting.push.DeviceMngPushHandler;
import com.alibaba.cloudmeeting.router.AppRouterServiceImpl;
import com.alibaba.cloudmeeting.router.HomePageAliasRouterBus;
import com.alibaba.cloudmeeting.router.PrivacyRouterBus;
import com.alibaba.cloudmeeting.upgrade.ThanosUpgradeServiceImpl;
import com.alibaba.cloudmeeting.utils.RequestErrMsgHandler;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.EventReceiver;
import com.alibaba.meeting.AliMeetingUIManager;
import com.obravex.api.IRouterService;
import com.obravex.apiservice.push.PushService;
import com.obravex.apiservice.token.TokenService;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.monitor.AppStateMonitor;
import com.obravex.common.track.MonitorLogger;
import com.obravex.common.track.Tracker;
import com.obravex.imgcache.ImgCacheManager;
import com.obravex.imgcache.config.ImageConfig;
import com.obravex.patternlock.DefaultLockTheme;
import com.obravex.patternlock.LockManager;
import com.obravex.patternlock.TitleBarView;
import com.obravex.storage.StorageManager;
import com.obravex.thanosapiservice.push.AliyunPushEventData;
import com.obravex.thanosapiservice.upgrade.IThanosUpgradeService;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uiskeleton.tabpage.TabPageActivator;
import com.obravex.uiskeleton.util.ErrorMsgUtil;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;

import org.json.JSONObject;

public class AppActivator extends TabPageActivator {
    /**
     * Receivers live in fields so that stop unregisters the same instances that start registered.
     * A new lambda written inside stop would be a different object.
     */
    private EventReceiver<LoginResultEvent> mLoginEvent = this::onLogin;
    private EventReceiver<LogoutEvent> mLogoutReceiver = data -> StorageManager.getInstance(Platform.getContext()).clearCache();
    /**
     * Created in start and registered as the receiver for push events; it is null until start
     * runs.
     */
    private DeviceMngPushHandler mDeviceMngPushHandler;

    @Override
    public void start(BundleContext bundleContext, JSONObject configJsonObj) {
        super.start(bundleContext, configJsonObj);
        ErrorMsgUtil.setErrMsgHandler(new RequestErrMsgHandler());

        bundleContext.registerRouterBus(new HomePageAliasRouterBus());
        bundleContext.registerRouterBus(new WebPageRouterBus());
        bundleContext.registerRouterBus(new PrivacyRouterBus());
        bundleContext.registerRouterBus(new LoginRouterBus());

        AliMeetingUIManager.setOverSea(BuildConfig.isOverSea);

        bundleContext.registerGlobalService(IRouterService.class, new AppRouterServiceImpl());

        IUserService thanosUserService = new ThanosUserServiceImpl();
        // The user service is initialised before it is registered, so any caller fetching
        // IUserService gets an initialised instance.
        thanosUserService.init();
        bundleContext.registerGlobalService(IUserService.class, thanosUserService);

        bundleContext.registerGlobalService(IThanosUpgradeService.class, new ThanosUpgradeServiceImpl());
        bundleContext.registerGlobalService(TokenService.class, new ThanosTokenServiceImpl());

        mDeviceMngPushHandler = new DeviceMngPushHandler();

        BundlePlatform.getBundleContext().registerEventReceiver(LogoutEvent.class, mLogoutReceiver);

        BundlePlatform.getBundleContext().registerEventReceiver(LoginResultEvent.class, mLoginEvent);

        BundlePlatform.getBundleContext().registerEventReceiver(AliyunPushEventData.class, mDeviceMngPushHandler);

        LockManager.getInstance().init(Platform.getContext(), Platform.isDev());

        // Overrides only the title bar, status bar color and theme color, and each color method
        // returns a color resource id. Everything else comes from DefaultLockTheme.
        LockManager.getInstance().setTheme(new DefaultLockTheme() {
            @Override
            public TitleBarView getTitleBar() {
                return new LockTitleBar();
            }

            @Override
            public int getStatusBarColor() {
                return R.color.black;
            }

            @Override
            public int getThemeColor() {
                return R.color.text_primary;
            }
        });

        // Image cache setup uses the Platform context, not the bundle context.
        realInitImageCache(Platform.getContext());
        AppStateMonitor.getInstance().addListener(new AppStateMonitor.AbsAppStateListener() {
            @Override
            protected void onActivityCreated(Activity activity) {
                // Applies to every activity created after start has added this listener.
                activity.getWindow().setNavigationBarColor(Color.WHITE);
            }

            @Override
            protected void onActivityStart(Activity activity, boolean firstActivity) {

            }

            @Override
            protected void onActivityStop(Activity activity, boolean lastActivity) {

            }
        });
    }

    @Override
    public void stop(BundleContext bundleContext) {
        BundlePlatform.getBundleContext().unregisterEventReceiver(LogoutEvent.class, mLogoutReceiver);
        BundlePlatform.getBundleContext().unregisterEventReceiver(LoginResultEvent.class, mLoginEvent);
        BundlePlatform.getBundleContext().unregisterEventReceiver(AliyunPushEventData.class, mDeviceMngPushHandler);

        super.stop(bundleContext);
    }

    /**
     * Nothing is deferred here; all setup happens in start.
     */
    @Override
    public void lazyInit(BundleContext bundleContext) {
    }

    /**
     * Ignores null events and failed logins. Push binding and login tracking each read the global
     * IUserService, and tracking is skipped when the service or its user info is missing.
     */
    private void onLogin(LoginResultEvent event) {
        if (event != null && event.isLoginSuccess()) {
            IUserService userService = BundlePlatform.getBundleContext()
                    .getGlobalService(IUserService.class);
            PushService pushService = BundlePlatform.getBundleContext().getGlobalService(PushService.class);
            if (pushService != null) {
                pushService.bindUser(Platform.getContext(), userService.getUserAccount());
            }
            if (userService != null && userService.getUserInfo() != null) {
                Tracker.trackUserLogin(userService.getUserAccount(), userService.getUserInfo().nickName);
            }
            // Logged for every successful login, even when the push or user service is absent.
            MonitorLogger.logEvent("Login", "LoginSuccess");
        }
    }

    private void realInitImageCache(Context context) {
        ImgCacheManager.init(context, new DefaultCacheKeyFactory() {
            @Override
            public Uri getCacheKeySourceUri(Uri sourceUri) {
                // A null source goes straight to the default key.
                if (sourceUri == null) {
                    return super.getCacheKeySourceUri(sourceUri);
                }
                // 对于django图片源，直接拼接出图片ID和缩放尺寸作为cachekey
                if (!TextUtils.isEmpty(sourceUri.getHost())) {
                    if (sourceUri.getHost().endsWith("files.example")) {
                        String fileIds = sourceUri.getQueryParameter("fileIds");
                        String zoom = sourceUri.getQueryParameter("zoom");
                        if (!TextUtils.isEmpty(fileIds) && !TextUtils.isEmpty(zoom)) {
                            return Uri.parse("http://django/" + fileIds + "/" + zoom);
                        }
                    }
                }
                // Otherwise the token value is cut out of the whole URI string, so URLs differing
                // only by token share a key. For example, ?id=1&accessToken=abc becomes
                // ?id=1&accessToken=. String.replace removes every occurrence of that value
                // anywhere in the URI.
                String accessToken = sourceUri.getQueryParameter("accessToken");
                if (!TextUtils.isEmpty(accessToken)) {
                    return Uri.parse(sourceUri.toString().replace(accessToken, ""));
                }
                return super.getCacheKeySourceUri(sourceUri);
            }
        }, new ImageConfig.Builder().build());
    }
}
