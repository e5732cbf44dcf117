/*
 * Persists the signed-in session data, the API gateway info and a domestic/overseas region flag in
 * the secure key-value storage returned by SecurityBox. On write, beans are serialized to JSON
 * strings with fastjson; on read they are parsed back, and a getter returns null when nothing was
 * stored or parsing fails. Every method first checks the storage handle taken in the constructor
 * and, if it is null, does nothing or returns an empty default.
 */
package com.alibaba.cloudmeeting.login.storage;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.login.bean.LoginData;
import com.alibaba.cloudmeeting.login.bean.UemApiGateInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obravex.security.SecurityBox;
import com.obravex.security.SecurityStorage;

public class LoginStorage {

    private final String LOGIN_IFO = "thanosLogindata";
    private final String APIGATE_IFO = "thanosApiGate";
    private final String IS_OVERSEA = "isOverSea";


    /**
     * Fetched once in the constructor and possibly null, which is why every method guards it.
     */
    private SecurityStorage securityStorage;

    public LoginStorage() {
        securityStorage = SecurityBox.getInstance().getStorage();
    }

    public void putLoginData(LoginData loginData) {
        // A null bean is ignored rather than clearing the stored value; removeLoginData is the way
        // to erase it.
        if (loginData == null || securityStorage == null) {
            return;
        }
        String loginDataStr = JSONObject.toJSONString(loginData);
        securityStorage.putString(LOGIN_IFO, loginDataStr);
    }

    /**
     * 存发国内国内运行环境
     *
     * @param isOversea true - 海外版本，false - 国内版本
     */
    public void putRegionInfo(boolean isOversea) {
        if (securityStorage == null) {
            return;
        }
        securityStorage.putBoolean(IS_OVERSEA, isOversea);
    }

    /**
     *
     * @return true - 海外版本，false - 国内版本
     */
    public boolean isOverSeaVersion() {

        if (securityStorage != null) {
            return securityStorage.getBoolean(IS_OVERSEA);
        }
        // Without storage the app is treated as the domestic version.
        return false;
    }

    public void clearRegionInfo() {
        if (securityStorage != null) {
            securityStorage.removeBoolean(IS_OVERSEA);
        }
    }

    public LoginData getLoginData() {
        if (securityStorage != null) {
            String loginDataStr = securityStorage.getString(LOGIN_IFO);
            // A missing or empty string skips parsing; a parse failure is logged and falls through
            // to return null.
            if (!TextUtils.isEmpty(loginDataStr)) {
                try {
                    return JSON.parseObject(loginDataStr, LoginData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public void removeLoginData() {
        if (securityStorage != null) {
            // Login data and gateway info are dropped together so they stay in step; the region
            // flag survives and needs clearRegionInfo.
            securityStorage.removeString(LOGIN_IFO);
            securityStorage.removeString(APIGATE_IFO);
        }
    }


    public void putApiGateInfo(UemApiGateInfo info) {
        if (info == null || securityStorage == null) {
            return;
        }
        String apiGateStr = JSONObject.toJSONString(info);
        securityStorage.putString(APIGATE_IFO, apiGateStr);
    }


    public UemApiGateInfo getApiGateInfo() {
        if (securityStorage != null) {
            String apiGateInfoStr = securityStorage.getString(APIGATE_IFO);
            // Same flow as getLoginData, except a parse error leads to null with nothing logged.
            if (!TextUtils.isEmpty(apiGateInfoStr)) {
                try {
                    return JSON.parseObject(apiGateInfoStr, UemApiGateInfo.class);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
