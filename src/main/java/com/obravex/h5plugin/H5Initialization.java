/*
 * Sets up the H5 container at startup. getConfigBuilder assembles an H5ManageConfig from Platform
 * values. initH5Manager then sets up permission checking, initializes the H5Manager singleton with
 * that config and installs local view and app-log providers into the Nebula service. The
 * plugin-register callbacks in the config route back to this class's registerPlugin and
 * registerGlobalPlugin, which add nothing here. When the config enables UC, the first characters
 * of the UC key from the manifest meta-data are logged.
 */
package com.obravex.h5plugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alibaba.aliwork.h5container.PluginRegister;
import com.alibaba.aliwork.h5container.base.BaseH5Manager;
import com.alibaba.aliwork.h5container.base.H5InitAbstract;
import com.alibaba.aliwork.h5container.h5check.H5PermissionChecker;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.nebula.provider.H5AppLogProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.api.NebulaService;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.DeviceInfo;
import com.obravex.common.log.Logger;
import com.obravex.h5plugin.provider.H5AppLogProviderImpl;
import com.obravex.h5plugin.provider.H5ViewProviderImpl;

import java.util.List;

public class H5Initialization extends H5InitAbstract {

    private static final String TAG = "H5InitHandler";

    /**
     * H5容器管理器
     */
    @Override
    public BaseH5Manager getH5Manager() {
        // Returns the one shared H5Manager, so every caller works on the same manager instance.
        return H5Manager.getInstance();
    }

    @Override
    public H5ManageConfig.Builder getConfigBuilder() {
        // Each call makes a fresh builder and reads device id, user agent, package name and short
        // version from Platform at that moment. Debug mode and UC are switched on unconditionally,
        // and offline packages are pinned to the official channel and the production environment.
        return new H5ManageConfig.Builder().application(Platform.getApplication()).deviceId(DeviceInfo.getInstance().getCustomTag())
            .userAgent(Platform.getUserAgent()).pluginRegister(new PluginRegister() {

                @Override
                public void registerGlobalPlugin(H5PluginManager pluginManager) {
                    H5Initialization.this.registerGlobalPlugin(pluginManager);
                }

                @Override
                public void registerPlugin(List<H5Plugin> plugins) {
                    H5Initialization.this.registerPlugin(plugins);
                }
            })
            .configHandler((key, value) -> H5PermissionChecker.getInstance().checksPermission(key, value))
            .debug(true).useUc(true).clientAppName(Platform.getPackageName())// 设置包名
            .clientVersion(Platform.getShortVersion())// 设置客户端版本
            .offlinePkgServerChannel(H5ManageConfig.ServerChannel.offical)// 正式offline包
            .offlinePkgServerEnv(H5ManageConfig.ServerEnv.production);// 线上环境
    }

    @Override
    public void initH5Manager(H5ManageConfig config) {
        // Privilege checking is configured before the manager is initialized. The two providers
        // are set only after init, each only if Nebula.getService() returns a service.
        H5PermissionChecker.getInstance().configPrivilegeChecker(Platform.getContext());
        mH5Manager.init(config);

        setH5ViewProvider();
        setH5AppLogProvider();

        if (config.isUseUc()) {
            printUcKey();
        }
        Logger.debug("h5-plugin", TAG, "initH5Manager config");
    }

    private void setH5ViewProvider() {
        NebulaService nebulaService = Nebula.getService();
        // With no Nebula service available, the provider is silently left unset and nothing is
        // logged.
        if (nebulaService != null) {
            nebulaService.getProviderManager().setProvider(H5ViewProvider.class.getName(), new H5ViewProviderImpl());
        }
    }

    private void setH5AppLogProvider() {
        NebulaService nebulaService = Nebula.getService();
        if (nebulaService != null) {
            nebulaService.getProviderManager().setProvider(H5AppLogProvider.class.getName(),
                new H5AppLogProviderImpl());
        }
    }

    private void printUcKey() {
        try {
            ApplicationInfo applicationInfo =
                Platform.getContext().getPackageManager().getApplicationInfo(Platform.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    // The metadata bundle is filled only because GET_META_DATA was requested;
                    // without that flag metaData would be null. A missing UCSDKAppKey entry falls
                    // back to the text "null key".
                    String ucKey = applicationInfo.metaData.getString("UCSDKAppKey", "null key");
                    // 打印ucKey截取的前5位
                    Logger.debugFormat("h5-plugin", TAG, "UCSDKAppKey %s", ucKey.substring(0, 5));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged; the package name below is logged in both
            // cases.
            Logger.errorThrowable("h5-plugin", TAG, "printUcKey error: %s", e);
        }
        Logger.debug("h5-plugin", TAG, Platform.getPackageName());
    }

    @Override
    public void registerPlugin(List<H5Plugin> list) {

    }

    @Override
    public void registerGlobalPlugin(H5PluginManager pluginManager) {

    }
}
