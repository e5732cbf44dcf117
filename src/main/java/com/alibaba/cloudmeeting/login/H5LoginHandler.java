/*
 * Recognises login redirect URLs from an H5 page and turns the access code they carry into a
 * LoginAccessCodeEvent. Both methods read the shared ThanosLoginManager config for the redirect
 * URL and the query key.
 */
package com.alibaba.cloudmeeting.login;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.login.event.LoginAccessCodeEvent;
import com.alibaba.footstone.extension.BundlePlatform;

/**
 * 与H5登录相关的操作
 */
public class H5LoginHandler {

    private ThanosLoginManager mLoginManager;

    public H5LoginHandler() {
        mLoginManager = ThanosLoginManager.getInstance();
    }

    /**
     * 判断url是否为登录重定向地址
     */
    public boolean isLoginRedirectUrl(String url) {
        // Returns true only when both url and the configured redirect URL are non-empty and url
        // starts with it. For example, redirect "abc" matches "abc?x=1" but not "xabc"; no config
        // yields false.
        if (!TextUtils.isEmpty(url)) {
            String redirectUrl = "";
            if (mLoginManager.getLoginConfigData() != null) {
                redirectUrl = mLoginManager.getLoginConfigData().getRedirectUrl();
            }
            if (!TextUtils.isEmpty(redirectUrl)) {
                if (url.startsWith(redirectUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void handleLoginUrl(String loginUrl) {
        Uri uri = Uri.parse(loginUrl);
        // Expects the login config to be loaded. With key "code", a query "?code=42" yields "42";
        // a missing parameter yields null, and the event is still sent.
        String accessCodeKey = mLoginManager.getLoginConfigData().getAccessCodeKey();
        String accessCode = uri.getQueryParameter(accessCodeKey);

        //根据accessCode，发送登录通知
        LoginAccessCodeEvent loginAccessCodeEvent = new LoginAccessCodeEvent(accessCode);
        BundlePlatform.getBundleContext().sendEvent(loginAccessCodeEvent);
    }

}
