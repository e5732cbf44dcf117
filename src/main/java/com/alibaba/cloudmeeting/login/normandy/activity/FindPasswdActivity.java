/*
 * Collects an email address for the forgot-password flow and asks the presenter inherited from
 * LoginBaseActivity to send a verification code to it. The next button is enabled only while the
 * trimmed text passes RegexUtils.isEmailAddressValid, and that check reruns on each text change.
 * Tapping next hides the keyboard and sets an inline error on the TextInputLayout. It then
 * re-validates, showing a dialog on failure, and only after that sends the request with the button
 * disabled and a progress bar shown. The overridden verify-code callbacks clear that progress
 * state; on success the trimmed email moves on to FindPasswdVerifyActivity and this screen
 * finishes.
 */
package com.alibaba.cloudmeeting.login.normandy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.RegexUtils;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;

/**
 * 输入邮箱账号页面
 */
public class FindPasswdActivity extends LoginBaseActivity implements ToolbarCommonProcessable {

  /**
   * Intent extra key for an email to prefill; FindPasswdVerifyActivity declares the same string
   * under its own constant.
   */
  public final static String EXTRA_EMAIL = "extraEmail";

  private TextInputLayout til_email;
  private EditText et_email;
  private View nextBtn;
  private ProgressBar pb_signin_progressbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_passwd_email);

    initView();
    // Needed after initView because the prefill in initView runs before the TextWatcher is
    // attached, so only this call enables the button for a valid prefilled address.
    checkInputForm();
  }

  private void initView() {
    til_email = findViewById(R.id.til_email);
    et_email = findViewById(R.id.et_email);
    nextBtn = findViewById(R.id.btn_do_next);
    pb_signin_progressbar = findViewById(R.id.pb_signin_progressbar);

    // Runs before the prefill below, so it reflects only the layout's initial text.
    checkInputForm();
    nextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doNext();
      }
    });
    String email = getIntent().getStringExtra(EXTRA_EMAIL);
    if (!TextUtils.isEmpty(email)) {
      et_email.setText(email);
      Selection.setSelection(et_email.getText(), email.length());
    }
    et_email.addTextChangedListener(new TextWatcher() {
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
    String email = et_email.getText().toString().trim();

    if (RegexUtils.isEmailAddressValid(email)) {
      nextBtn.setEnabled(true);
    } else {
      nextBtn.setEnabled(false);
    }
  }

  private void doNext() {
    // Both checks run in order: the first sets the inline error on the layout, then
    // checkAllFormValid repeats the same tests, shows a dialog on failure and decides whether the
    // request is sent.
    hideSoftInput();
    syncTextInputLayoutState();

    if (checkAllFormValid()) {
      doSendVerifyCode();
    }
  }

  private void doSendVerifyCode() {
    final String email = et_email.getText().toString().trim();
    // With no presenter in the base class the tap sends nothing and the progress state is never
    // entered.
    if (loginPresenter != null) {
      setProgressing();
      // Sends the trimmed email with the email account type, an empty string and the
      // forget-password business type.
      loginPresenter.sendVerifyCode(email, NormandyLoginPresenter.ACCOUNT_TYPE_EMAIL, "", NormandyLoginPresenter.BIZ_FORGET_PASSWD);
    }
  }

  private void hideSoftInput() {
    // Any exception from the input method service is printed and ignored, so validation still runs
    // afterwards.
    try {
      InputMethodManager
          systemService =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      systemService.hideSoftInputFromWindow(et_email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 根据校验结果改变ErrorText显示
   */
  private void syncTextInputLayoutState() {
    et_email.requestFocus();
    String email = et_email.getText().toString().trim();
    // Empty is tested first so blank input, such as "   " trimmed to "", gets the please-input
    // message rather than the invalid-format one; only a valid address reaches the branch that
    // turns the error off.
    if (TextUtils.isEmpty(email)) {
      til_email.setErrorEnabled(true);
      til_email.setError(getString(R.string.please_input_email_address));
      return;
    } else if (!RegexUtils.isEmailAddressValid(email)) {
      til_email.setErrorEnabled(true);
      til_email.setError(getString(R.string.hint_register_invalid_email_address));
      return;
    } else {
      til_email.setErrorEnabled(false);
    }
  }

  /**
   * 最终提交前的所有数据项检查
   */
  private boolean checkAllFormValid() {
    String email = et_email.getText().toString().trim();
    if (TextUtils.isEmpty(email)) {
      // Focus returns to the field so the user can correct it after dismissing the dialog.
      et_email.requestFocus();
      handleSignInFailedMsg(getString(R.string.please_input_email_address));
      return false;
    }
    if (!RegexUtils.isEmailAddressValid(email)) {
      et_email.requestFocus();
      handleSignInFailedMsg(getString(R.string.hint_register_invalid_email_address));
      return false;
    }
    return true;
  }

  private void handleSignInFailedMsg(String msg) {
    String positiveText = getString(R.string.login_dialog_positive_button_text);
    String showMsg = null;
    // An empty or null message falls back to the generic server or network error text.
    if (TextUtils.isEmpty(msg)) {
      showMsg = getString(R.string.exception_server_or_network_error);
    } else {
      showMsg = msg;
    }

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle("");
    alertDialog.setMessage(showMsg);
    alertDialog.setCancelable(true);
    alertDialog.setPositiveButton(positiveText,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        });
    AlertDialog alert = alertDialog.create();
    alert.setCanceledOnTouchOutside(true);
    // Exceptions from show are swallowed, so a dialog that fails to appear leaves the screen as it
    // was.
    try {
      alert.show();
    } catch (Exception e) {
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
    // Always the forget-password title, unlike the verify screens, which switch on
    // EXTRA_IS_MODIFY.
    return getString(R.string.forget_passwd_title);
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
    // Clears the progress state set in doSendVerifyCode before leaving.
    resetProgress();
    Intent intent = new Intent(this, FindPasswdVerifyActivity.class);
    // EXTRA_IS_MODIFY is not set, so the next screen falls back to its default of false and runs
    // in forget-password mode.
    intent.putExtra(FindPasswdVerifyActivity.EXTRA_EMAIL, et_email.getText().toString().trim());
    startActivity(intent);
    // Finishing removes this screen, so Back from the code screen does not return here.
    finish();
  }

  @Override
  public void onVerifyCodeFail() {
    // Re-enables the button so the user can retry.
    resetProgress();
  }

  private void setProgressing() {
    nextBtn.setEnabled(false);
    pb_signin_progressbar.setVisibility(View.VISIBLE);
  }

  private void resetProgress() {
    nextBtn.setEnabled(true);
    pb_signin_progressbar.setVisibility(View.GONE);
  }

}
