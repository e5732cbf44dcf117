/*
 * Login config reply whose content holds the login, redirect and protocol URLs, a channel code and
 * an access code key.
 */
package com.alibaba.cloudmeeting.login.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

import java.io.Serializable;

public class LoginConfigData extends AuthGateBaseData {
    public LoginConfigDataContent loginConfig;

    /**
     * May return null; gotoMoziH5LoginPage checks for that before reading loginUrl.
     */
    public LoginConfigDataContent getData() {
        return loginConfig;
    }

    /**
     * Falls back to empty only when the content is missing; present content with a null
     * redirectUrl still returns null.
     */
    public String getRedirectUrl() {
        return loginConfig != null ? loginConfig.redirectUrl : "";
    }

    public String getAccessCodeKey() {
        return loginConfig != null ? loginConfig.accessCodeKey : "";
    }

    public static class LoginConfigDataContent implements Serializable {
        public String redirectUrl;
        public String protocolUrl;
        public String loginUrl;
        public String channelCode;
        public String accessCodeKey;
    }
}
