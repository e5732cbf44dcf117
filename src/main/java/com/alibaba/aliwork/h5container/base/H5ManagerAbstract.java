/*
 * Configures the Nebula H5 container once through init: it sets the application, log context,
 * global plugins, dev flags and providers, and installs the web driver. It then turns a url,
 * session id, optional app id, version and string params into H5Bundles, and uses them to start a
 * page or to create an H5Page synchronously or asynchronously. The class also acts as the
 * H5Listener added to every bundle it builds. On session creation it registers the subclass's
 * plugins plus an AppConfigPlugin, on page creation it records the app id in the session data, and
 * on session destruction it schedules a log upload. The fields assigned in init are read by all
 * later calls, so init must run first.
 */
package com.alibaba.aliwork.h5container.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.aliwork.h5container.AliworkH5WebDriver;
import com.alibaba.aliwork.h5container.AppConfigHandler;
import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alibaba.aliwork.h5container.PluginRegister;
import com.alibaba.aliwork.h5container.plugin.AppConfigPlugin;
import com.alibaba.aliwork.h5container.provider.H5AppCenterPresetProviderImpl;
import com.alibaba.aliwork.h5container.provider.H5AppProviderImpl;
import com.alibaba.aliwork.h5container.provider.H5ConfigProviderImpl;
import com.alibaba.aliwork.h5container.provider.H5LogProviderImpl;
import com.alibaba.aliwork.h5container.provider.H5UaProviderImpl;
import com.alibaba.obravex.h5container.trace.H5TraceData;
import com.alibaba.obravex.h5container.trace.H5TraceManager;
import com.alibaba.obravex.h5container.utils.CookieUtils;
import com.alibaba.obravex.h5container.utils.H5SchedulerUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.context.H5GlobalApplication;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Data;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.h5container.api.H5PreSetPkgInfo;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.service.H5AppCenterService;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.h5container.service.UcService;
import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.baseprovider.H5BaseAppProvider;
import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;
import com.alipay.mobile.nebula.dev.H5DevConfig;
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.provider.H5LogProvider;
import com.alipay.mobile.nebula.provider.H5ProviderManager;
import com.alipay.mobile.nebula.provider.H5ResProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.api.NebulaService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:h5容器管理器, 可作为业务初始化类
 * 一般初始化H5容器
 * 以{@link #init} {@link #startPage} {@link #createH5PageAsync} {@link #createH5Page} 最为主要接口
 * {@link #init} 只需要在application中初始化一次
 * 后面的接口合理调用即可
 */

public abstract class H5ManagerAbstract implements BaseH5Manager, H5Listener {

    /**
     * 宜搭id参数key, 用来获取宜搭的应用id
     */
    public static final String OBRAVEX_APP_ID = "obravex_h5_app_id";
    private static final String TAG = "H5ManagerAbstract";
    /**
     * 默认应用id
     */
    private String mDefaultAppId = null;
    /**
     * Obtained in init and used by every setup step, by startPage and by stopSession; it is null
     * until init runs.
     */
    private NebulaService mNebulaService;
    /**
     * App资源管理
     */
    private H5BaseAppProvider mAppProvider;
    /**
     * 插件配置
     */
    private AppConfigHandler mAppConfigHandler;
    /**
     * 插件注册器
     */
    private PluginRegister mPluginRegister;
    /**
     * cookie白名单
     */
    private String[] mCookieWhiteList;

    /**
     * 全局初始化方法，一般在application中调用
     */
    public void init(H5ManageConfig initConfig) {
        H5GlobalApplication.setApplication(initConfig.getApplication());
        // This field and mPluginRegister are assigned before the setup calls below, because
        // setupPluginRegister, setupAppProvider, setupUcProvider and setupOtherProvider all read
        // them.
        mNebulaService = Nebula.getService();
        mAppConfigHandler = initConfig.getConfigHandler();
        // May be null; setupPluginRegister and onSessionCreated then skip the register.
        mPluginRegister = initConfig.getPluginRegister();
        // mDefaultAppId is still null at this point, so an empty configured default becomes
        // "obravexH5Page".
        mDefaultAppId = getSafeAppId(initConfig.getDefaultAppId());
        // Passed to CookieUtils.clearCookies each time a page is started or created from a url.
        mCookieWhiteList = initConfig.getCookieWhiteList();
        // Logger setup is independent of the container, while the later setup steps each read
        // mNebulaService.
        setupLogger(initConfig);
        setupPluginRegister();
        setBooleanConfig(initConfig);
        setupAppProvider(initConfig);
        setupUcProvider(initConfig.isDebug(), initConfig.isUseUc());
        setupOtherProvider(initConfig);
    }

    @Override
    public void setupLogger(H5ManageConfig initConfig) {
        //区分debug和release
        LoggerFactory.getLogContext().setProductId(initConfig.getAlipayProductId());
        // The release type is "dev" for debug builds and "release" otherwise.
        LoggerFactory.getLogContext().setReleaseType(initConfig.isDebug() ? "dev" : "release");
        LoggerFactory.getLogContext().setDeviceId(initConfig.getDeviceId());
    }


    @Override
    public void setupPluginRegister() {
        // Only global plugins are registered here; per-session plugins are added in
        // onSessionCreated.
        H5PluginManager h5PluginManager = mNebulaService.getPluginManager();
        //这里运用了插件注册器来注册业务代码的插件，以下统一遵守
        if (mPluginRegister != null) {
            mPluginRegister.registerGlobalPlugin(h5PluginManager);
        }
    }

    @Override
    public void setBooleanConfig(H5ManageConfig initConfig) {
        //通过全局设置某些配置，具体请看命名
        H5DevConfig.setBooleanConfig("h5_bug_me_wired_debug", initConfig.isDebug());
        H5DevConfig.setBooleanConfig("h5_bug_me_super_user", initConfig.isDebug());
        // The same useUc value is also handed to H5ConfigProviderImpl in setupUcProvider.
        H5DevConfig.setBooleanConfig("h5_use_uc_webview", initConfig.isUseUc());
        H5DevConfig.setBooleanConfig("h5_bug_me_debug_switch", initConfig.isDebug());
        H5DevConfig.setBooleanConfig("h5_bug_me_dom_debug", initConfig.isDebug());
    }

    @Override
    public void setupAppProvider(H5ManageConfig initConfig) {
        // Kept in a field because prepareAllApp and checkAppUpdate call updateApp on it.
        // checkAppUpdate does not check for null, so opening a page with an app id requires this
        // method to have run first.
        mAppProvider = new H5AppProviderImpl(initConfig);
        H5ProviderManager providerManager = mNebulaService.getProviderManager();
        //通过这个provider来更新网络资源
        providerManager.setProvider(H5AppProvider.class.getName(), mAppProvider);
    }

    @Override
    public void setupOtherProvider(H5ManageConfig initConfig) {
        H5ProviderManager providerManager = mNebulaService.getProviderManager();
        //UA设置
        providerManager.setProvider(H5UaProvider.class.getName(), new H5UaProviderImpl(initConfig.getUserAgent()));
        //预置应用配置
        providerManager.setProvider(H5AppCenterPresetProvider.class.getName(), new H5AppCenterPresetProviderImpl(initConfig.getCommonPreSetAppIds()));
        //本地资源配置，可选
        H5ResProvider resProvider = initConfig.getH5ResProvider();
        // The resource provider is optional; when it is null, this method registers no
        // H5ResProvider.
        if (resProvider != null) {
            providerManager.setProvider(H5ResProvider.class.getName(), resProvider);
        }
        //日志内嵌，可以设置自己的日志打印
        providerManager.setProvider(H5LogProvider.class.getName(), new H5LogProviderImpl());
        //h5容器webview内嵌
        mNebulaService.setWebDriverHelper(new AliworkH5WebDriver(initConfig.isDebug()));
    }

    @Override
    public void setupUcProvider(boolean debug, boolean useUc) {
        H5ProviderManager providerManager = mNebulaService.getProviderManager();
        H5ConfigProviderImpl configProvider = new H5ConfigProviderImpl(debug, useUc);
        providerManager.setProvider(H5ConfigProvider.class.getName(), configProvider);
    }

    @Override
    public void setupUcService() {
        // Nothing happens once H5Flag.ucReady is true. Otherwise UC initializes on a new
        // maximum-priority thread, so this call returns before UC is ready.
        if (!H5Flag.ucReady) {
            Thread thread = new Thread(() -> {
                UcService ucService = (UcService) H5Utils.findServiceByInterface(UcService.class.getName());
                // When no UcService is found, the thread ends without initializing anything.
                if (ucService != null) {
                    ucService.init(true);
                }
            });
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    @Override
    public void prepareAllApp() {
        if (mAppProvider != null) {
            // Requests an update with a null app map instead of naming specific apps. The callback
            // only logs the outcome, and hasUpdate is ignored.
            mAppProvider.updateApp(H5UpdateAppParam.newBuilder()
                    .setDownLoadAmr(true)
                    .setAppMap(null)
                    .setUpdateCallback(new H5UpdateAppCallback() {
                        @Override
                        public void onResult(boolean successFinish, boolean hasUpdate) {
                            H5Log.d(TAG, "Get offline pkg, success:" + successFinish + " appId:" + mDefaultAppId);
                        }
                    })
                    .build());
        }
    }

    @Override
    public void setUpUserId(String userId) {
        //用户id放入日志
        LoggerFactory.getLogContext().setUserId(userId);
    }

    @Override
    public PluginRegister getPluginRegister() {
        return mPluginRegister;
    }


    /**
     * 加载预置应用信息
     */
    public void loadPreSetAppInfo(ArrayList<H5PreSetPkgInfo> list, InputStream inputStream) {
        // Does nothing unless the list is non-empty and the stream is non-null. Both are needed
        // because the list and the stream are loaded by two separate calls.
        if (list != null && !list.isEmpty() && inputStream != null) {
            H5AppCenterService h5AppCenterService = (H5AppCenterService) H5Utils.findServiceByInterface(H5AppCenterService.class.getName());
            //向离线包中心加入数据
            h5AppCenterService.loadPresetApp(list);
            h5AppCenterService.loadPresetAppList(inputStream);
        }
    }


    /**
     * 获取页面日志对象
     */
    public H5TraceData getTopTraceData() {
        // Page data is refreshed before the current trace is read, so the result reflects the top
        // page at call time.
        return H5TraceManager.getInstance().updatePageData().getCurTraceData();
    }

    public void startPage(Context context, String url, String sessionId, String dt) {
        // Empty app id and version mean checkAndSetBundle derives appId from sessionId and skips
        // the update check.
        startPage(context, url, sessionId, dt, "", "");
    }

    public void startPage(Context context, String url, String sessionId, String dt, Map<String, String> h5Params) {
        startPage(context, url, sessionId, dt, "", "", h5Params);
    }

    public void startPage(Context context, String url, String sessionId, String dt, String obravexAppId, String version) {
        // Null params make checkAndFormatCommonParam show both the title bar and the tool bar.
        startPage(context, url, sessionId, dt, obravexAppId, version, null);
    }


    /**
     * 打开h5页面
     *
     * @param dt        导航栏名字
     * @param obravexAppId 宜搭id
     */
    @Override
    public void startPage(Context context, String url, String sessionId, String dt, String obravexAppId, String version, Map<String, String> h5Params) {
        // The bundle carries the url, title, session and app ids, plus the fixed display flags
        // from checkAndFormatCommonParam.
        H5Bundle h5Bundle = checkAndSetBundle(url, sessionId, dt, obravexAppId, version, h5Params);

        h5Bundle.addListener(this);
        // Cookies are handled before the page starts, with mCookieWhiteList passed along, so this
        // runs ahead of any loading of the url.
        CookieUtils.clearCookies(context, url, mCookieWhiteList);
        mNebulaService.startPage(null, h5Bundle);
    }

    /**
     * 异步创建页面
     */
    public void createH5PageAsync(@NonNull Activity activity, String url, String sessionId, String obravexAppId, String version, Map<String, String> params, H5PageReadyListener h5PageReadyListener) {
        // dt is empty because a page created into an activity has no title from this path.
        H5Bundle h5Bundle = checkAndSetBundle(url, sessionId, "", obravexAppId, version, params);
        h5Bundle.addListener(this);
        CookieUtils.clearCookies(activity, url, mCookieWhiteList);
        createH5PageAsync(activity, h5Bundle, h5PageReadyListener);
    }

    public void createH5PageAsync(@NonNull Activity activity, String url, String sessionId, Map<String, String> params, H5PageReadyListener h5PageReadyListener) {
        // With no app id, both app id keys fall back to values derived from sessionId, and no
        // update check runs.
        H5Bundle h5Bundle = checkAndSetBundle(url, sessionId, "", "", "", params);
        h5Bundle.addListener(this);
        CookieUtils.clearCookies(activity, url, mCookieWhiteList);
        createH5PageAsync(activity, h5Bundle, h5PageReadyListener);
    }

    /**
     * 同步创建页面
     */
    public H5Page createH5Page(@NonNull Activity activity, String url, String sessionId, String obravexAppId, String version, Map<String, String> params) {
        H5Bundle h5Bundle = checkAndSetBundle(url, sessionId, "", obravexAppId, version, params);
        h5Bundle.addListener(this);
        CookieUtils.clearCookies(activity, url, mCookieWhiteList);
        return createH5Page(activity, h5Bundle);
    }

    public H5Page createH5Page(@NonNull Activity activity, String url, String sessionId, Map<String, String> params) {
        // The same fallback applies as in the async variant without an app id.
        H5Bundle h5Bundle = checkAndSetBundle(url, sessionId, "", "", "", params);
        h5Bundle.addListener(this);
        CookieUtils.clearCookies(activity, url, mCookieWhiteList);
        return createH5Page(activity, h5Bundle);
    }

    /**
     * 构建H5Bundle
     */
    private H5Bundle checkAndSetBundle(String url, String sessionId, String dt, String obravexAppId, String version, Map<String, String> params) {
        // The only call site passes a null Bundle, so every page starts from a fresh Bundle.
        Bundle h5Params = checkAndFormatCommonParam(url, null, params);
        // "url" is put only when it is non-empty; a null or empty url leaves the key absent.
        if (!TextUtils.isEmpty(url)) {
            h5Params.putString("url", url);
        }

        h5Params.putString("dt", dt);
        h5Params.putString("sessionId", sessionId);
        // The fallback here is the raw sessionId, while "appId" below uses the sanitized one. For
        // example, an empty app id and sessionId "s_1" give obravex_h5_app_id "s_1" and appId
        // "s-1".
        h5Params.putString(OBRAVEX_APP_ID, TextUtils.isEmpty(obravexAppId) ? sessionId : obravexAppId);
        if (!TextUtils.isEmpty(obravexAppId)) {
            // An explicit app id triggers an offline package update on every page open, and it is
            // stored unsanitized. For example, "APP_1" stays "APP_1" under both keys.
            checkAppUpdate(obravexAppId, version);
            h5Params.putString("appId", obravexAppId);
        } else {
            h5Params.putString("appId", getSafeAppId(sessionId));
        }

        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.addListener(this);
        h5Bundle.setParams(h5Params);

        return h5Bundle;
    }


    /**
     * 同步创建H5Page
     *
     * @param activity 调用该方法的activity
     * @param h5Bundle 构建的bundle
     * @return H5Page对象
     */
    @Override
    public H5Page createH5Page(Activity activity, H5Bundle h5Bundle) {
        // The H5Service is looked up on every call, and the page is built from the bundle's params
        // and listeners.
        return ((H5Service) H5Utils.findServiceByInterface(H5Service.class.getName())).createPage(activity, h5Bundle);
    }

    /**
     * 异步创建H5Page
     *
     * @param activity       调用该方法的activity
     * @param h5Bundle       构建的bundle
     * @param readyListener  准备好的回调
     */
    @Override
    public void createH5PageAsync(@NonNull Activity activity, H5Bundle h5Bundle, H5PageReadyListener readyListener) {
        ((H5Service) H5Utils.findServiceByInterface(H5Service.class.getName())).createPageAsync(activity, h5Bundle, readyListener);
    }

    /**
     * 避免出现"_"
     */
    private String getSafeAppId(String appId) {
        // An empty id falls back to the default id, or to "obravexH5Page" when there is none.
        if (TextUtils.isEmpty(appId)) {
            // When mDefaultAppId is null, the literal "aliworkH5Page" is used.
            appId = mDefaultAppId == null ? "aliworkH5Page" : mDefaultAppId;

        } else {
            // Replaces every underscore with a hyphen, so "my_app_1" becomes "my-app-1". An id
            // without an underscore is returned unchanged.
            if (appId.contains("_")) {
                appId = appId.replace("_", "-");
            }
        }

        return appId;
    }

    @NonNull
    private Bundle checkAndFormatCommonParam(String url, Bundle h5Params, Map<String, String> params) {
        if (h5Params == null) {
            h5Params = new Bundle();
        }

        // The title bar is hidden only when params holds exactly "false" for showTitleBar, and the
        // tool bar is shown only when params is null or holds exactly "true". For example, an
        // empty map gives title bar true and tool bar false, while null params gives true for
        // both.
        boolean showTitleBar = !(params != null && TextUtils.equals(params.get("showTitleBar"), "false"));
        boolean showToolBar = params == null || TextUtils.equals(params.get("showToolBar"), "true");

        h5Params.putBoolean("showTitleBar", showTitleBar);
        h5Params.putBoolean("showToolBar", showToolBar);

        String ncParam = null;
        // A "__nc" key in params takes precedence over the url query, even when its value is null,
        // since containsKey decides.
        if (params != null && params.containsKey("__nc")) {
            ncParam = params.get("__nc");

        } else if (!TextUtils.isEmpty(url)) {
            // Read from the url's query string only when params lacks the key.
            ncParam = Uri.parse(url).getQueryParameter("__nc");
        }

        String systemWeb = "systemWeb";
        // equalsIgnoreCase returns false for a null ncParam, and it matches "SystemWeb" as well.
        if (systemWeb.equalsIgnoreCase(ncParam)) {
            h5Params.putString("bizType", systemWeb);
        }

        // These flags are fixed for every page, and no entry in params overrides them.
        h5Params.putBoolean("showLoading", false);
        h5Params.putBoolean("pullRefresh", false);
        h5Params.putBoolean("showOptionMenu", false);
        h5Params.putBoolean("showProgress", true);
        h5Params.putBoolean("readTitle", true);
        h5Params.putBoolean("canPullDown", true);
        h5Params.putBoolean("so", true);
        h5Params.putBoolean("enableFallback", false);
        h5Params.putBoolean("showLoadingView", true);

        return h5Params;
    }


    /**
     * 通过宜搭id和离线包平台检查应用更新
     *
     * @param obravexAppId id
     * @param version   版本
     */
    private void checkAppUpdate(String obravexAppId, String version) {
        // The map has a single entry, so only this app is checked for updates.
        Map<String, String> appIdMap = new HashMap<String, String>();
        //如果app有对应的版本信息就加入进去
        String safeVersion = TextUtils.isEmpty(version) ? null : version;

        //version往下游传
        appIdMap.put(obravexAppId, safeVersion);

        // mAppProvider is set only by setupAppProvider, so init must have run before any page is
        // opened with an app id.
        mAppProvider.updateApp(H5UpdateAppParam.newBuilder()
                .setDownLoadAmr(true)
                .setAppMap(appIdMap)
                .setUpdateCallback(new H5UpdateAppCallback() {
                    @Override
                    public void onResult(boolean successFinish, boolean hasUpdate) {
                        H5Log.d(TAG, "finish update app:" + obravexAppId + " finish:" + successFinish);
                    }
                })
                .build());
    }

    public void stopSession(String obravexAppId) {
        // Only the top session is considered, and a null or empty id never exits anything.
        H5Session session = mNebulaService.getTopSession();
        if (session != null && !TextUtils.isEmpty(obravexAppId)) {
            H5Data data = session.getData();
            // The stored id is the one onPageCreated copied from the page params. The top session
            // is exited only when it matches the argument exactly.
            if (obravexAppId.equals(data.get(OBRAVEX_APP_ID))) {
                session.exitSession();
            }
        }
    }

    /**
     * 页面创建
     *
     * @param page 页面对象
     */
    @Override
    public void onPageCreated(H5Page page) {
        Bundle bundle = page.getParams();
        // This is the value checkAndSetBundle put under OBRAVEX_APP_ID: the explicit app id, or
        // the raw sessionId.
        String appId = bundle.getString(OBRAVEX_APP_ID);
        if (!TextUtils.isEmpty(appId)) {
            H5Session session = page.getParent();
            H5Data sessionData = session.getData();
            // The first page that carries an id fixes it for the session, and later pages do not
            // overwrite it.
            if (!sessionData.has(OBRAVEX_APP_ID)) {
                sessionData.set(OBRAVEX_APP_ID, appId);
            }

        }
        H5Log.d(TAG, "h5Page create = " + page.getWebView().toString());
    }

    /**
     * 容器开启
     *
     * @param session session对象
     */
    @Override
    public void onSessionCreated(H5Session session) {
        H5PluginManager h5PluginManager = session.getPluginManager();
        // Supplied by the subclass for each new session. A null or empty list returns early, so
        // that session also gets no AppConfigPlugin.
        List<H5Plugin> h5Plugins = registerPlugins();
        if (h5Plugins == null || h5Plugins.isEmpty()) {
            return;
        }
        if (mPluginRegister != null) {
            // The register sees the list before the plugins are prepared and registered.
            mPluginRegister.registerPlugin(h5Plugins);
        }

        // One filter is shared: every plugin's onPrepare adds to it before AppConfigPlugin is
        // constructed with it, so this order must be kept.
        H5EventFilter h5EventFilter = new H5EventFilter();
        for (H5Plugin h5Plugin : h5Plugins) {
            h5Plugin.onPrepare(h5EventFilter);
        }
        h5PluginManager.register(h5Plugins);

        AppConfigPlugin plugin = new AppConfigPlugin(mAppConfigHandler, h5EventFilter);
        h5PluginManager.register(plugin);
    }

    /**
     * 容器关闭
     *
     * @param session session对象
     */
    @Override
    public void onSessionDestroyed(H5Session session) {
        //延迟上传日志
        H5SchedulerUtils.scheduleIo(() -> {
            // Runs on the IO scheduler 5000 ms after the session ends. It flushes first and then
            // uploads.
            LoggerFactory.getLogContext().flush(false);
            LoggerFactory.getLogContext().uploadAfterSync(null);
        }, 5000);

        H5Log.d(TAG, "session clear = " + session.getId());
        // The trace reset happens immediately, not after the delayed upload.
        H5TraceManager.getInstance().reset();
    }

    /**
     * 页面销毁
     *
     * @param page 页面对象
     */
    @Override
    public void onPageDestroyed(H5Page page) {
        H5Log.d(TAG, "h5Page clear = " + page.getWebView().toString());
    }
}
