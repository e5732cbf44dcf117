/*
 * Second step of both password flows: shows the email the code was sent to, accepts the code and
 * asks the inherited presenter to check it. The email and the modify flag come from the intent.
 * The flag picks the title, the business type used when resending and, in onPostCreate, the status
 * bar and title bar styling. A 60-second countdown on the resend link starts on entry and again on
 * each resend. When a check succeeds, the email, the code and the flag move to
 * ResetPasswordActivity and this screen finishes.
 */
package com.alibaba.cloudmeeting.login.normandy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.common.CountDownTimer4Login;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.LoginTitleBarUtils;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 邮箱校验码界面
 */
public class FindPasswdVerifyActivity extends LoginBaseActivity implements ToolbarCommonProcessable {

  public final static String EXTRA_EMAIL = "extraEmail";
  public final static String EXTRA_IS_MODIFY = "extraIsModify";

  private TextView targetEmail;
  private EditText et_verify_code;
  private TextView getVerifyCode;
  private View btn_do_next;

  private ProgressBar pb_signin_progressbar;
  private CountDownTimer4Login countDownTimerUtils;

  /**
   * Reused by every send and check request; null if the intent carries no EXTRA_EMAIL.
   */
  private String emailAccount;
  private boolean isModifyPasswd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read before setContentView and initView because initView writes emailAccount into
    // targetEmail.
    emailAccount = getIntent().getStringExtra(EXTRA_EMAIL);
    isModifyPasswd = getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false);
    setContentView(R.layout.activity_find_passwd_verify2);

    initView();
    setClickListeners();
    // Runs for 60000 ms with 1000 ms ticks; the weak reference lets the timer run without keeping
    // the resend view reachable. It starts here because the earlier screens open this one only
    // from their verify-code success callback.
    countDownTimerUtils = new CountDownTimer4Login(new WeakReference<>(getVerifyCode), 60000, 1000);
    countDownTimerUtils.start();

    // Sets the next button for the initial field content; after that the TextWatcher keeps it in
    // step.
    checkInputForm();
  }

  private void initView() {
    targetEmail = findViewById(R.id.targetEmail);
    targetEmail.setText(emailAccount);
    getVerifyCode = findViewById(R.id.getVerifyCode);
    et_verify_code = findViewById(R.id.et_verify_code);
    btn_do_next = findViewById(R.id.btn_do_next);
    pb_signin_progressbar = findViewById(R.id.pb_signin_progressbar);
  }

  private void setClickListeners() {
    getVerifyCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The countdown restarts before the request is sent, so it runs even if the resend later
        // fails.
        countDownTimerUtils.start();
        doSendVerifyCode();
      }
    });
    btn_do_next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (loginPresenter != null) {
          String code = et_verify_code.getText().toString().trim();
          // Only a code of exactly six characters after trimming is submitted; "12345" is ignored
          // without feedback.
          if (!TextUtils.isEmpty(code) && code.length() == 6) {
            // Checks the code against the email with account type 2; unlike a resend, no progress
            // state is shown here.
            loginPresenter.checkVerifyCode(emailAccount, 2, code);
          }
        }
      }
    });

    et_verify_code.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkInputForm();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private void checkInputForm() {
    String code = et_verify_code.getText().toString().trim();

    if (isVerifyCodeValid(code)) {
      btn_do_next.setEnabled(true);
    } else {
      btn_do_next.setEnabled(false);
    }
  }

  private void doSendVerifyCode() {
    if (loginPresenter != null) {
      setProgressing();
      // Business type 4 in modify mode and 3 otherwise, chosen by the same flag that chose the
      // title.
      loginPresenter.sendVerifyCode(emailAccount, 2, ""
          , isModifyPasswd ? 4 : 3);
    }
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Only the modify flow gets the status bar colour and light title bar that
    // ModifyPasswdActivity always applies.
    if (isModifyPasswd) {
      StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar), 0);
      LoginTitleBarUtils.initThemeLightTitleBar(this);
    }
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
    return getString(getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false) ? R.string.modify_passwd_title : R.string.forget_passwd_title);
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
    // Reached after a resend; this callback and the failure callback both undo setProgressing.
    ToastUtils.showResToast(this, R.string
        .login_send_code_success);
    resetProgress();
  }

  @Override
  public void onVerifyCodeFail() {
    resetProgress();
  }

  @Override
  public void onCheckVerifyCodeSuccess() {
    resetProgress();

    // The code is read again from the field, so it is whatever the field holds when the check
    // result arrives.
    String code = et_verify_code.getText().toString().trim();
    Intent intent = new Intent(this, ResetPasswordActivity.class);
    intent.putExtra(ResetPasswordActivity.EXTRA_EMAIL, emailAccount);
    intent.putExtra(ResetPasswordActivity.EXTRA_CODE, code);
    intent.putExtra(ResetPasswordActivity.EXTRA_IS_MODIFY, isModifyPasswd);
    startActivity(intent);
    // Finishing removes this screen, so Back from the reset screen does not return to code entry.
    finish();
  }

  @Override
  public void onCheckVerifyCodeFail() {
    resetProgress();
  }

  private void setProgressing() {
    btn_do_next.setEnabled(false);
    pb_signin_progressbar.setVisibility(View.VISIBLE);
  }

  private void resetProgress() {
    // Enables the next button whatever the field holds; the next text change reapplies
    // checkInputForm.
    btn_do_next.setEnabled(true);
    pb_signin_progressbar.setVisibility(View.GONE);
  }
}
