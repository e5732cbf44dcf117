package com.alibaba.aliwork.h5container;

/**
 * Description:JSAPI权限检查
 */
public interface AppConfigHandler {

    /**
     * @param url    发起调用的页面完整url
     * @param action 调用的JSAPI名称
     * @return true 表示允许调用
     */
    boolean syncCheckPermission(String url, String action);
}
