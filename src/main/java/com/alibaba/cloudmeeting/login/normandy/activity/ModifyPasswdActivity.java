/*
 * First step of the change-password flow: shows the signed-in user's email, taken from the global
 * IUserService, and sends a verification code to it with the modify business type. The button is
 * disabled and a progress bar is shown while the request runs. On success the email and
 * EXTRA_IS_MODIFY set to true go to FindPasswdVerifyActivity and this screen finishes.
 * onPostCreate always applies the status bar colour and light title bar styling.
 */
package com.alibaba.cloudmeeting.login.normandy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.LoginTitleBarUtils;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.ToastUtils;

/**
 * 修改密码页面，向当前登录邮箱发送校验码
 */
public class ModifyPasswdActivity extends LoginBaseActivity implements ToolbarCommonProcessable {

  private TextView targetEmail;
  private View verifyBtn;

  private ProgressBar pb_signin_progressbar;
  private String emailAccount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modify_passwd);
    targetEmail = findViewById(R.id.targetEmail);
    verifyBtn = findViewById(R.id.btn_do_next);
    pb_signin_progressbar = findViewById(R.id.pb_signin_progressbar);

    // 通过登录信息获取用户登录邮箱
    IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
    // If the service or its user info is missing, emailAccount stays null and targetEmail keeps
    // its layout text.
    if (userService != null && userService.getUserInfo() != null) {
      emailAccount = userService.getUserInfo().email;
      targetEmail.setText(emailAccount);

    }
    verifyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without an email there is nothing to send to, so a toast is shown and the screen closes.
        if (!TextUtils.isEmpty(emailAccount)) {
          doSendVerifyCode();
        } else {
          ToastUtils.showResToast(ModifyPasswdActivity.this, R.string.email_empty_tip);
          finish();
        }
      }
    });
  }

  private void doSendVerifyCode() {
    // With no presenter the click sends nothing and the button stays enabled.
    if (loginPresenter != null) {
      setProgressing();
      loginPresenter.sendVerifyCode(emailAccount, NormandyLoginPresenter.ACCOUNT_TYPE_EMAIL, "", NormandyLoginPresenter.BIZ_MODIFY_PASSWD);
    }
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar), 0);
    LoginTitleBarUtils.initThemeLightTitleBar(this);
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
    return getString(R.string.modify_passwd_title);
  }

  @Override
  public boolean isTitleCenter() {
    return true;
  }

  @Override
  public boolean isNoElevation() {
    return false;
  }

  @Override
  public boolean isNoContentInsetStart() {
    return false;
  }

  @Override
  public void onVerifyCodeSuccess() {
    resetProgress();

    Intent intent = new Intent(this, FindPasswdVerifyActivity.class);
    intent.putExtra(FindPasswdVerifyActivity.EXTRA_EMAIL, emailAccount);
    // True here makes the next screen resend with business type 4, show the modify title and apply
    // the same styling as this screen.
    intent.putExtra(FindPasswdVerifyActivity.EXTRA_IS_MODIFY, true);
    startActivity(intent);
    finish();
  }

  @Override
  public void onVerifyCodeFail() {
    // Restores the button so the send can be retried.
    resetProgress();
  }

  private void setProgressing() {
    verifyBtn.setEnabled(false);
    pb_signin_progressbar.setVisibility(View.VISIBLE);
  }

  private void resetProgress() {
    verifyBtn.setEnabled(true);
    pb_signin_progressbar.setVisibility(View.GONE);
  }

}
