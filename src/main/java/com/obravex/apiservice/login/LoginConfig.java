/*
 * Supplies login parameters by key and is notified when a login succeeds.
 */
package com.obravex.apiservice.login;

public interface LoginConfig {

    /**
     * 返回 login 所需的业务参数，如智能硬件为返回设备号，其他客户端返回版本号
     */
    String getExtraData(String key);


    void onLoginOk(boolean isAutoLogin, boolean isFirstLogin);
}
