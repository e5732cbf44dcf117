/*
 * Seed reply: a Base64 seed and a server time, from which getLoginTokenData derives an OTP code.
 */
package com.alibaba.cloudmeeting.login.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

public class UemTokenSeed extends AuthGateBaseData {
    public String seed;
    public long serverTime;
}
