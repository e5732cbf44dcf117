/*
 * Declares the steps that bring up the H5 container: an immediate start, a deferred lazyInit, and
 * hooks that supply the config builder and the manager and register plugins.
 */
package com.alibaba.aliwork.h5container.base;

import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;

import java.util.List;

/**
 * Description:h5容器初始化
 */

public interface BaseH5Init {

    void start();

    void lazyInit();

    H5ManageConfig.Builder getConfigBuilder();

    BaseH5Manager getH5Manager();

    void initH5Manager(H5ManageConfig config);

    void registerPlugin(List<H5Plugin> plugins);

    void registerGlobalPlugin(H5PluginManager h5PluginManager);
}
