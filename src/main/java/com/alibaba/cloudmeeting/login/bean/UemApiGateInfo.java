/*
 * Gateway details for an account: company code, auth domain, app key and app secret.
 */
package com.alibaba.cloudmeeting.login.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

public class UemApiGateInfo extends AuthGateBaseData {
    public String companyCode;
    public String authDomain;
    public String authAppKey;
    /**
     * Encrypted in a server reply; in the copy cached by ApiGateConfigHelper it holds the
     * decrypted secret.
     */
    public String authAppSecret;

    public UemApiGateInfo() {

    }

    public UemApiGateInfo(String companyCode, String authDomain, String authAppKey, String authAppSecret) {
        this.companyCode = companyCode;
        this.authDomain = authDomain;
        this.authAppKey = authAppKey;
        this.authAppSecret = authAppSecret;
    }
}
