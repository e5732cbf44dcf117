/*
 * Screen where the user enters a new password to finish either a forgotten-password or a
 * modify-password flow for an email account. The email and verify code arrive as intent extras
 * from an earlier step. The entered password is trimmed, encrypted with the app certificate and
 * handed to the inherited loginPresenter, whose outcome comes back through onResetPasswordSuccess
 * or onResetPasswordFail. The next button is enabled only while the trimmed input is non-empty,
 * and it stays disabled with a progress bar shown while a request is pending. The modify flag
 * switches the title and status bar styling and, on success, logs the user out before the screen
 * closes.
 */
package com.alibaba.cloudmeeting.login.normandy.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.certificate.CertificateManager;
import com.alibaba.cloudmeeting.login.LoginUTEvent;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.LoginTitleBarUtils;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.track.Tracker;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.ToastUtils;

public class ResetPasswordActivity extends LoginBaseActivity implements ToolbarCommonProcessable {

    /**
     * Intent extra keys read in onCreate; a caller must use these exact keys or the values arrive
     * as null or false.
     */
    public static final String EXTRA_EMAIL = "extraEmail";
    public static final String EXTRA_CODE = "extraCode";
    public static final String EXTRA_IS_MODIFY = "extraIsModify";

    private EditText et_password;
    private View btn_do_next;
    private ProgressBar pb_signin_progressbar;
    /**
     * Email account and verify code taken from the intent and passed unchanged to resetPassword;
     * either is null if its extra is absent.
     */
    private String account;
    private String verifyCode;

    /**
     * True only for the modify-password flow; a missing extra gives false, which selects the
     * forgotten-password title, skips the styling in onPostCreate and skips logout on success.
     */
    private boolean isModifyPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        account = getIntent().getStringExtra(EXTRA_EMAIL);
        verifyCode = getIntent().getStringExtra(EXTRA_CODE);
        isModifyPasswd = getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false);

        et_password = findViewById(R.id.et_password);
        btn_do_next = findViewById(R.id.btn_do_next);
        pb_signin_progressbar = findViewById(R.id.pb_signin_progressbar);
        setClickListeners();
        // Runs once so the button starts disabled when the field opens empty; after that the text
        // watcher keeps it in step with the input.
        checkInputForm();
    }

    private void setClickListeners() {
        btn_do_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwd = et_password.getText().toString().trim();
                // With a null loginPresenter no request is sent and no toast is shown, but the
                // tracking event below still fires on every tap.
                if (loginPresenter != null) {
                    if (TextUtils.isEmpty(passwd)) {
                        ToastUtils.showResToast(ResetPasswordActivity.this, R.string.passwd_no_empty);
                    } else {
                        setProgressing();
                        // Only the encrypted form leaves this screen; the account type is always
                        // email and the access token argument is an empty string.
                        String encryptPasswd = CertificateManager.encryptWithAppCertificate(passwd);
                        loginPresenter.resetPassword(account, NormandyLoginPresenter.ACCOUNT_TYPE_EMAIL, "", verifyCode, encryptPasswd);
                    }
                }
                Tracker.trackPageEvent(getPageName(), LoginUTEvent.PROFILE_RESET_PASSWD);
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-checked on every edit, so an entry of only spaces, which trims to empty,
                // keeps the button disabled.
                checkInputForm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void checkInputForm() {
        String password = et_password.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            btn_do_next.setEnabled(false);
        } else {
            btn_do_next.setEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Status bar colour and the light title bar are applied only in the modify flow; otherwise
        // whatever the superclass set is kept.
        if (isModifyPasswd) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar), 0);
            LoginTitleBarUtils.initThemeLightTitleBar(this);
        }
    }

    @Override
    public boolean isNoContentInsetStart() {
        return false;
    }

    @Override
    public boolean isNoElevation() {
        return false;
    }

    @Override
    public boolean isTitleCenter() {
        return true;
    }

    @Override
    public boolean isHomeAsUpEnable() {
        return true;
    }

    @Override
    public Drawable getCustomHomeAsUpDrawable() {
        return null;
    }

    @Override
    public String getToolbarDisplayTitle() {
        // Picks the modify title when isModifyPasswd is true and the forgotten-password title
        // otherwise.
        return getString(isModifyPasswd ? R.string.modify_passwd_title : R.string.forget_passwd_title);
    }

    @Override
    public void onResetPasswordSuccess() {
        // Hides the spinner and re-enables the button before the toast and finish.
        resetProgress();
        ToastUtils.showResToast(this, R.string.reset_success_tip);
        // In the modify flow a successful change logs the user out through the global
        // IUserService; if that service is not registered the logout is skipped, and the screen
        // closes either way.
        if (isModifyPasswd) {
            //modify passwd success, logout
            IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
            if (userService != null) {
                userService.logout();
            }
        }
        finish();
    }

    @Override
    public void onResetPasswordFail() {
        // Re-enables the button so the user can retry; toasts for failed requests come from the
        // presenter, not from here.
        resetProgress();
    }

    /**
     * Blocks repeat taps while a reset request is pending; undone only by resetProgress in the
     * success or failure callback.
     */
    private void setProgressing() {
        btn_do_next.setEnabled(false);
        pb_signin_progressbar.setVisibility(View.VISIBLE);
    }

    private void resetProgress() {
        btn_do_next.setEnabled(true);
        pb_signin_progressbar.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        // Page name passed to Tracker with the reset-password click event.
        return "Page_ResetPassWd";
    }
}
