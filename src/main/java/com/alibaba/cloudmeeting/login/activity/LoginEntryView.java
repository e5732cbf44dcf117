/*
 * Callbacks through which LoginEntryActivity, attached to LoginPresenter, learns the outcome of
 * each login stage.
 */
package com.alibaba.cloudmeeting.login.activity;

public interface LoginEntryView {

    void loadLoginDataSuccess();

    void loadLoginDataFail();

    void onLoginSuccess();

    void onLoadCompanyCodeSuccess(String companyCode);

    void onLoadCompanyCodeFail(String companyCode);

    void onLoadApiGateInfoFail();

    void onLoginFail();

}
