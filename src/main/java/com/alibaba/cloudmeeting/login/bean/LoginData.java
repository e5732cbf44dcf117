/*
 * Login reply on top of the shared gateway fields: the user, account and tenant code, registration
 * state with its session, and client certificate chain, serial number and issuer name.
 */
package com.alibaba.cloudmeeting.login.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;
import com.obravex.thanosapiservice.user.ThanosUserInfo;

public class LoginData extends AuthGateBaseData {
    public ThanosUserInfo user;
    public String account;
    public String tenantCode;
    public String clientCertChain;
    public boolean isRegister;
    public String registerSession;
    public String umid;
    public String certSerialNo;
    public String certIssueCN;
}
