/*
 * Response whose boolean data is the success flag the presenter tests.
 */
package com.alibaba.cloudmeeting.login.normandy.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

public class SendVerifyCodeResult extends AuthGateBaseData {
    public boolean data;
}
