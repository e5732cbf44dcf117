/*
 * Callbacks the presenter calls on the main thread to report each request's success or failure;
 * onMobileFirstTimeRegister carries the server's registerSession for continuing phone sign-up.
 */
package com.alibaba.cloudmeeting.login.normandy.presenter;

public interface INormandyLoginView {
    void onVerifyCodeSuccess();

    void onVerifyCodeFail();

    void onRegiserSuccess();

    void onRegisterFail();

    void onLoginSuccess();

    void onLoginFail(String errorCode);

    void onCheckVerifyCodeSuccess();

    void onCheckVerifyCodeFail();

    void onResetPasswordSuccess();

    void onResetPasswordFail();

    void onUpdateUserInfoSuccess();

    void onUpdateUserInfoFail();

    void onMobileFirstTimeRegister(String registerSession);

}
