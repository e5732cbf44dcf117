/*
 * Exposes the cached login session through IUserService by delegating to the ThanosLoginManager
 * singleton. Each getter checks isLoginDataValid first and returns an empty string, or null for
 * user info, when it fails, so overseas mode and an incomplete session both look logged out.
 */
package com.alibaba.cloudmeeting.login;

import android.support.annotation.Nullable;

import com.alibaba.cloudmeeting.utils.AppConfigs;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.thanosapiservice.user.ThanosUserInfo;

public class ThanosUserServiceImpl implements IUserService {

    @Override
    public void init() {
        // Loads stored data only when the cache is not already valid; in overseas mode
        // initLoginData also returns early, so nothing is loaded.
        if (!isLoginDataValid()) {
            ThanosLoginManager.getInstance().initLoginData();
        }
    }

    @Override
    public String getUserAccount() {
        if (isLoginDataValid()) {
            return ThanosLoginManager.getInstance().getLoginData().account;
        }
        return "";
    }

    @Override
    public String getUMID() {
        if (isLoginDataValid()) {
            return ThanosLoginManager.getInstance().getLoginData().umid;
        }
        return "";
    }

    @Override
    public String getTenantCode() {
        if (isLoginDataValid()) {
            return ThanosLoginManager.getInstance().getLoginData().tenantCode;
        }
        return "";
    }

    @Nullable
    @Override
    public ThanosUserInfo getUserInfo() {
        if (isLoginDataValid()) {
            return ThanosLoginManager.getInstance().getLoginData().user;
        }
        return null;
    }

    private boolean isLoginDataValid() {
        return ThanosLoginManager.getInstance().isLoginDataValid();
    }

    @Override
    public String getCertSerialNo() {
        if (isLoginDataValid()) {
            return ThanosLoginManager.getInstance().getLoginData().certSerialNo;
        }
        return "";
    }

    @Override
    public void logout() {
        ThanosLoginManager.getInstance().logout();
    }

    @Override
    public boolean isLogin() {
        return isLoginDataValid();
    }

    @Override
    public boolean isOverSeaMode() {
        // Read from AppConfigs rather than from the storage check that isLoginDataValid uses.
        return AppConfigs.INSTANCE.isOverSea();
    }

    @Override
    public String getCertIssueCN() {
        if (isLoginDataValid()) {
            return ThanosLoginManager.getInstance().getLoginData().certIssueCN;
        }
        return "";
    }

    @Override
    public void updateNickname(String nickName) {
        // The validity check guarantees a non-null user before the manager writes nickName.
        if(isLoginDataValid()) {
            ThanosLoginManager.getInstance().updateNickname(nickName);
        }
    }
}
