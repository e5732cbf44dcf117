/*
 * Declares access to the user session: init, identifiers, overseas and login state, nickname
 * update, logout and the full profile.
 */
package com.obravex.thanosapiservice.user;

public interface IUserService {

    void init();


    String getUserAccount();

    String getTenantCode();

    String getUMID();

    String getCertSerialNo();

    String getCertIssueCN();

    boolean isOverSeaMode();


    boolean isLogin();

    void updateNickname(String spokenLanguage);

    void logout();

    ThanosUserInfo getUserInfo();


}
