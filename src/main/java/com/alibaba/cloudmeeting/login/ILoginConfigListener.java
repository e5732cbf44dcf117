/*
 * Callback pair that reports whether fetching the login configuration succeeded, handing over the
 * loaded LoginConfigData on success.
 */
package com.alibaba.cloudmeeting.login;

import com.alibaba.cloudmeeting.login.bean.LoginConfigData;

/**
 * 获取配置的回调接口
 */
public interface ILoginConfigListener {

    void onLoginConfigSuccess(LoginConfigData loginConfig);

    void onLoginConfigFail();

}
