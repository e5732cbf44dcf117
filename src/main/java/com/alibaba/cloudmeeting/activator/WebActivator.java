/*
 * Hooks the H5 web container into the bundle lifecycle. start initialises the logging factory and
 * then runs the base H5 start, while lazyInit forwards to the base lazyInit. The config it
 * supplies sets the user agent, app name and default app id, turns off UC, accepts every config
 * key and turns debug on. It registers one global page-lifecycle plugin and no per-page plugins,
 * and stop does nothing.
 */
package com.alibaba.cloudmeeting.activator;

import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alibaba.cloudmeeting.h5.H5PageLifeCyclePlugin;
import com.alibaba.footstone.framework.BundleActivator;
import com.alibaba.footstone.framework.BundleContext;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.obravex.baseutil.Platform;
import com.obravex.h5plugin.H5Initialization;

import java.util.List;

import org.json.JSONObject;

public class WebActivator extends H5Initialization implements BundleActivator {

    /**
     * Appended directly to the platform user agent; the two leading spaces separate it from the
     * existing string.
     */
    private static final String MAID_H5_VERSION_UA = "  Alimeeting/1.0";
    private static final String TAG = "WebActivator";

    @Override
    public void start(BundleContext bundleContext, JSONObject configJsonObj) {
        // A failure in logger setup is printed and swallowed, so the H5 start still runs.
        try {
            LoggerFactory.init(Platform.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        start();
    }

    @Override
    public void lazyInit(BundleContext bundleContext) {
        lazyInit();
    }

    // 告诉h5框架 app全局配置
    @Override
    public H5ManageConfig.Builder getConfigBuilder() {
        H5ManageConfig.Builder builder = super.getConfigBuilder();
        builder.userAgent(Platform.getUserAgent() + MAID_H5_VERSION_UA);

        builder.clientAppName("com.alibaba.cloudmeeting")
                .useUc(false)
                .configHandler((key, value) -> {
                    return true;
                })
                .defaultAppId("ThronaWebpage")
                .clientAppName("com.alibaba.cloudmeeting")
                .debug(true);
        return builder;
    }

    /*h5框架初始化*/
    @Override
    public void initH5Manager(H5ManageConfig config) {
        super.initH5Manager(config);
        setH5ErrorPageProvider();
    }

    @Override
    public void registerGlobalPlugin(H5PluginManager pluginManager) {
        pluginManager.register(new H5PageLifeCyclePlugin());
    }

    @SuppressWarnings("all")
    @Override
    public void registerPlugin(List<H5Plugin> plugins) {
    }

    private void setH5ErrorPageProvider() {
    }

    @Override
    public void stop(BundleContext bundleContext) {
    }
}
