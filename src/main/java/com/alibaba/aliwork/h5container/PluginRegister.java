package com.alibaba.aliwork.h5container;

import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;

import java.util.List;

/**
 * Description:插件注册器, 业务通过它注册全局插件, 并在每个会话创建时拿到该会话的插件列表
 */
public interface PluginRegister {

    /**
     * 初始化时调用一次, 注册全局插件
     */
    void registerGlobalPlugin(H5PluginManager pluginManager);

    /**
     * 每个会话创建时调用, 可增改该会话的插件列表
     */
    void registerPlugin(List<H5Plugin> plugins);
}
