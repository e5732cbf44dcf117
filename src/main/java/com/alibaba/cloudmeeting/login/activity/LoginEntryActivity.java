/*
 * Login screen where the user enters a company code and the login steps are driven through
 * LoginPresenter and bus events. Pressing login checks that the code is not empty and asks the
 * presenter for token data. A company-code success then loads login info, and a login-data success
 * opens the presenter's web login page. When the access code arrives as a LoginAccessCodeEvent,
 * login starts with the saved company code, and a LoginResultEvent either finishes the screen or
 * just dismisses the progress dialog. Both receivers are registered in onCreate and removed in
 * onDestroy.
 */
package com.alibaba.cloudmeeting.login.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.event.LoginAccessCodeEvent;
import com.alibaba.cloudmeeting.login.event.LoginResultEvent;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;
import com.obravex.uiskeleton.baseui.BaseActivity;

public class LoginEntryActivity extends BaseActivity implements View.OnClickListener, LoginEntryView {

    /**
     * Set in onLoadCompanyCodeSuccess and used once the access code arrives; it stays null until
     * then.
     */
    private String mCompanyCode;
    LoginPresenter mLoginPresenter;
    private EditText mTenantIdTxt;
    private View mErrorTip;

    /**
     * Maps the broadcast login outcome onto the same success and failure handlers that the view
     * interface exposes.
     */
    EventReceiver<LoginResultEvent> loginReceiver = new EventReceiver<LoginResultEvent>() {
        @Override
        public void onEvent(LoginResultEvent loginEvent) {
            if(loginEvent.isLoginSuccess()) {
                onLoginSuccess();
            } else {
                onLoginFail();
            }
        }
    };


    /**
     * The manager singleton also receives this event to store the access code; here it only
     * triggers the login step.
     */
    EventReceiver<LoginAccessCodeEvent> loginAccessCodeReceiver = new EventReceiver<LoginAccessCodeEvent>() {
        @Override
        public void onEvent(LoginAccessCodeEvent accessCodeEvent) {
            if(mLoginPresenter != null) {
                showProgressDialog();
                mLoginPresenter.startLogin(mCompanyCode);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_entry);
        mLoginPresenter = new LoginPresenter();
        mLoginPresenter.attachView(this);
        mTenantIdTxt = findViewById(R.id.tenantId);
        // Spacing is in ems, so 0.5f adds half a character width between the typed characters.
        mTenantIdTxt.setLetterSpacing(0.5f);
        mErrorTip = findViewById(R.id.errorContent);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.infoContent).setOnClickListener(this);

        mTenantIdTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error styling that showError applied.
                hideError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Registered before the check below so that the success event sent there can reach
        // loginReceiver.
        BundlePlatform.getBundleContext().registerEventReceiver(LoginResultEvent.class, loginReceiver);
        BundlePlatform.getBundleContext().registerEventReceiver(LoginAccessCodeEvent.class, loginAccessCodeReceiver);

        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        // An existing valid session with gateway info skips the form: the success event leads to
        // onLoginSuccess, which runs the post-processing and finishes this screen.
        if (userService != null && userService.isLogin() && mLoginPresenter.checkApiGateInfo()) {
            ThanosLoginManager.getInstance().sendLoginEvent(true);
        }

    }

    private void showError() {
        mTenantIdTxt.setBackground(getResources().getDrawable(R.drawable.login_company_code_error_bk));
        mErrorTip.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        mTenantIdTxt.setBackground(getResources().getDrawable(R.drawable.login_company_code_bk));
        mErrorTip.setVisibility(View.GONE);
    }

    /**
     * Only rejects null or zero-length text, so "   " passes while "" shows the error.
     */
    private boolean isTenantIdValid(String tenantId){
        return !TextUtils.isEmpty(tenantId);
    }

    @Override
    public void loadLoginDataSuccess() {
        dismissProgressDialog();
        if(mLoginPresenter != null) {
            mLoginPresenter.gotoMoziH5LoginPage();
        }
    }

    @Override
    public void loadLoginDataFail() {
        dismissProgressDialog();
    }

    @Override
    public void onLoginSuccess() {
        dismissProgressDialog();
        if(mLoginPresenter != null){
            mLoginPresenter.handleLoginPostProcess(getIntent());
        }
        finish();
    }

    @Override
    public void onLoadCompanyCodeSuccess(String companyCode) {
        dismissProgressDialog();
        mCompanyCode = companyCode;
        // An empty company code only dismisses the dialog, and no login info is requested.
        if(!TextUtils.isEmpty(companyCode) && mLoginPresenter != null) {
            mLoginPresenter.loadLoginInfo(companyCode);
        }
    }

    @Override
    public void onLoadCompanyCodeFail(String companyCode) {
        dismissProgressDialog();
    }

    @Override
    public void onLoadApiGateInfoFail() {
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed before the presenter is torn down, so no event reaches a destroyed
        // presenter.
        BundlePlatform.getBundleContext().unregisterEventReceiver(LoginResultEvent.class,loginReceiver);
        BundlePlatform.getBundleContext().unregisterEventReceiver(LoginAccessCodeEvent.class,loginAccessCodeReceiver);
        if(mLoginPresenter != null) {
            mLoginPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoginFail() {
        dismissProgressDialog();
    }


    @Override
    public void onClick(View v) {
        if(v != null) {
            if (v.getId() == R.id.btnLogin){
                doLogin();
            } else if (v.getId() == R.id.infoContent){
                showCompanyIdTip();
            }
        }
    }

    private void showCompanyIdTip() {
        new ConfirmDialogFragment().setMessage(getResources().getString(R.string.company_id_tip))
                .setRightBtnText(getResources().getString(R.string.btn_known))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .safeShow(LoginEntryActivity.this, "confirm_dialog");
    }

    private void doLogin(){
        if (mLoginPresenter != null) {
            String tenantId = mTenantIdTxt.getText().toString();
            if (isTenantIdValid(tenantId)){
                // The progress dialog stays up until one of the success or fail callbacks
                // dismisses it.
                showProgressDialog();
                mLoginPresenter.getLoginTokenData(tenantId);
            } else {
                showError();
            }
        }
    }
}
