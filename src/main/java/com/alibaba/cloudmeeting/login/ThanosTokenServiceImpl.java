package com.alibaba.cloudmeeting.login;

import com.obravex.apiservice.token.TokenService;
import com.obravex.security.SecurityBox;

/**
 * One-time codes from the security box's soft token (the enterprise sign-in's OTP). The last code
 * handed out is the current token; it stays active until unbind.
 */
public class ThanosTokenServiceImpl implements TokenService {

    private volatile String mToken;

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public String getTokenWithSeed(String seed, long counter) {
        mToken = SecurityBox.getInstance().getSoftToken().getOtpToken(seed, counter);
        return mToken;
    }

    @Override
    public boolean isActive() {
        return mToken != null;
    }

    @Override
    public void unbind(Callback callback) {
        mToken = null;
        if (callback != null) {
            callback.finish();
        }
    }
}
