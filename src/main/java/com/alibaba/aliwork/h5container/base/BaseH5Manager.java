/*
 * Declares the H5 container manager. init applies one H5ManageConfig through the setup* steps, and
 * setupUcService and prepareAllApp finish work that can be deferred. startPage, createH5Page and
 * createH5PageAsync open pages, either from a url and session id or from a prebuilt H5Bundle, and
 * registerPlugins supplies the plugins that each new session registers.
 */
package com.alibaba.aliwork.h5container.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alibaba.aliwork.h5container.PluginRegister;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Plugin;

import java.util.List;
import java.util.Map;

/**
 * Description:h5容器管理器, 可作为业务初始化类
 * 一般初始化H5容器
 * 以{@link #init} {@link #startPage} {@link #createH5PageAsync} {@link #createH5Page} 最为主要接口
 * {@link #init} 只需要在application中初始化一次
 * 后面的接口合理调用即可
 */

public interface BaseH5Manager {
    void init(H5ManageConfig config);

    void setupOtherProvider(H5ManageConfig config);

    void setupUcProvider(boolean debug, boolean useUc);

    void setBooleanConfig(H5ManageConfig config);

    void setupAppProvider(H5ManageConfig config);

    void setupLogger(H5ManageConfig config);

    void setupPluginRegister();

    void setupUcService();

    void prepareAllApp();

    void setUpUserId(String userId);

    PluginRegister getPluginRegister();

    List<H5Plugin> registerPlugins();

    /**
     * dt is the navigation bar title. In H5ManagerAbstract a non-empty appId also triggers an
     * offline package update for that id, using appVersion.
     */
    void startPage(Context context, String url, String sessionId, String dt, String appId, String appVersion, Map<String, String> params);

    H5Page createH5Page(Activity activity, H5Bundle bundle);

    void createH5PageAsync(Activity activity, H5Bundle bundle, H5PageReadyListener readyListener);
}
