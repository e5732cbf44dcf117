/*
 * Drives a phone-number sign-up screen with a fixed +86 prefix: the user enters a mobile number,
 * requests a verification code, then submits the code and a user name. A shared TextWatcher reruns
 * checkInputForm on each edit to gate the register and get-code buttons. isCountingDown, set after
 * a code is sent and cleared by onCountDownFinish, keeps the get-code button off during the
 * 60-second countdown. A register click hides the keyboard, refreshes inline errors for all three
 * fields, shows a dialog for the first invalid value, and otherwise calls
 * loginPresenter.mobileRegister, whose outcome arrives through onRegiserSuccess or onRegisterFail.
 */
package com.alibaba.cloudmeeting.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.common.CountDownTimer4Login;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.RegexUtils;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.login.widget.LoginLicenseView;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.Tracker;
import com.obravex.uikit.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Implements CountDownResultListener for onCountDownFinish and ToolbarCommonProcessable, whose
 * overrides at the end set the toolbar look.
 */
public class RegisterInternalActivity extends LoginBaseActivity implements CountDownTimer4Login.CountDownResultListener, ToolbarCommonProcessable {

    private TextInputLayout til_phone_number;
    private EditText et_phone_number;
    private TextInputLayout til_verify_code;
    private EditText et_verify_code;
    private View btn_do_register;
    private ProgressBar pb_signin_progressbar;
    private TextView tv_get_verify_code;
    private LoginLicenseView licenseView;
    private EditText et_username;
    private TextInputLayout til_username;

    /**
     * Created lazily on the first successful code send, reused afterwards and cancelled in
     * onDestroy.
     */
    private CountDownTimer4Login countDownTimerUtils;
    /**
     * True between onVerifyCodeSuccess and onCountDownFinish; checkInputForm uses it to keep the
     * get-code button off while counting.
     */
    private boolean isCountingDown = false; // 验证码按钮状态

    /**
     * Shared by the phone, user name and code fields; only afterTextChanged acts, rerunning
     * checkInputForm after every edit.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkInputForm();
        }
    };

    /**
     * A null caller activity makes this a no-op.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, RegisterInternalActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_internal);
        initViews();
        initListener();
        // Runs once after the listeners are set so both buttons match the initial field contents.
        checkInputForm();
    }

    private void initViews() {
        til_phone_number = (TextInputLayout) findViewById(R.id.til_phone_number);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        til_verify_code = (TextInputLayout) findViewById(R.id.til_verify_code);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        btn_do_register = findViewById(R.id.btn_do_register);
        pb_signin_progressbar = (ProgressBar) findViewById(R.id.pb_signin_progressbar);
        tv_get_verify_code = (TextView) findViewById(R.id.tv_get_verify_code);
        licenseView = (LoginLicenseView) findViewById(R.id.licenseView);
        et_username = (EditText) findViewById(R.id.et_username);
        til_username = (TextInputLayout) findViewById(R.id.til_username);
    }

    private void initListener() {

        // Runs on both gaining and losing focus and shows an invalid-number error inline; an empty
        // number clears the error instead of flagging it.
        et_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneNumber = et_phone_number.getText().toString().trim();
                preCheckPhoneNumberValid(phoneNumber);
            }
        });

        // throttleFirst passes the first click and drops further clicks within the next 500 ms, so
        // a quick double tap sends only one request.
        RxView.clicks(tv_get_verify_code).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                doSendVerifyCode();
                Tracker.trackPageEvent(getPageName(), "internalRegSendCode");

            }
        });
        btn_do_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterBtnClick();
                Tracker.trackPageEvent(getPageName(), "internalRegister");
            }
        });

        et_phone_number.addTextChangedListener(inputWatcher);
        et_username.addTextChangedListener(inputWatcher);
        et_verify_code.addTextChangedListener(inputWatcher);
    }

    private void doSendVerifyCode() {
        if (loginPresenter != null) {
            String phoneNumber = et_phone_number.getText().toString().trim();
            // The number is sent with the fixed +86 country prefix, the same one mobileRegister
            // receives.
            loginPresenter.sendVerifyCode(phoneNumber, 1, "+86", 1);
        }
    }

    /**
     * An empty number is not flagged, so a blank field shows no error until the register click.
     */
    private void preCheckPhoneNumberValid(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            til_phone_number.setErrorEnabled(false);
        } else if (!RegexUtils.checkMobile(phoneNumber)) {
            til_phone_number.setErrorEnabled(true);
            til_phone_number.setError(getString(R.string.hint_invalid_phone_number));
        } else {
            til_phone_number.setErrorEnabled(false);
        }
    }

    /**
     * The keyboard is hidden and the inline errors refreshed before validation; only a fully valid
     * form clears focus from every field and submits the trimmed values.
     */
    private void onRegisterBtnClick() {
        hideSoftInput();
        syncTextInputLayoutState();

        if (checkAllFormValid()) {
            et_phone_number.clearFocus();
            et_verify_code.clearFocus();
            et_username.clearFocus();
            doRegister(et_phone_number.getText().toString().trim(), et_verify_code.getText().toString().trim(), et_username.getText().toString().trim());
        }
    }

    private void doRegister(String phoneNumber, String verifyCode, String username) {

        // The button is disabled and the spinner shown before the presenter call.
        setProgressing();

        if (loginPresenter != null) {
            loginPresenter.mobileRegister(phoneNumber, "+86", verifyCode, username);
        }
        // The loading state is ended by a fixed 2000 ms timer, not by the presenter callbacks,
        // which here do not touch it; if registration succeeds sooner, finish() closes the screen
        // first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetProgress();
            }
        }, 2000);

    }

    // 设置按钮和进度条状态
    private void setProgressing() {
        btn_do_register.setEnabled(false);
        pb_signin_progressbar.setVisibility(View.VISIBLE);
    }

    // 退出加载状态
    private void resetProgress() {
        btn_do_register.setEnabled(true);
        pb_signin_progressbar.setVisibility(View.GONE);
    }

    // 隐藏软键盘
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The verify-code field's window token identifies this window to the input method
            // manager; failures are only logged.
            imm.hideSoftInputFromWindow(et_verify_code.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync TextInputLayout state
     */
    private void syncTextInputLayoutState() {
        // Every field is evaluated, so all three inline errors can appear together. Focus moves to
        // the phone field first, and checkAllFormValid may move it again.
        et_phone_number.requestFocus();
        String phoneNumber = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            til_phone_number.setErrorEnabled(true);
            til_phone_number.setError(getString(R.string.please_input_phone_number));
        } else if (!RegexUtils.checkMobile(phoneNumber)) {
            til_phone_number.setErrorEnabled(true);
            til_phone_number.setError(getString(R.string.hint_invalid_phone_number));
        } else {
            til_phone_number.setErrorEnabled(false);
        }

        String verifyCode = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            til_verify_code.setErrorEnabled(true);
            til_verify_code.setError(getString(R.string.please_input_verify_code));
        } else {
            til_verify_code.setErrorEnabled(false);
        }

        String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            til_username.setErrorEnabled(true);
            til_username.setError(getString(R.string.please_input_user_name));
        } else {
            til_username.setErrorEnabled(false);
        }
    }

    /**
     * Checks run in order (phone, verify code, user name, agreement box) and stop at the first
     * failure with one dialog; e.g. an invalid number hides the other problems until it is fixed.
     */
    private boolean checkAllFormValid() {

        String phoneNumber = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            et_phone_number.requestFocus();
            handleRegisterFailedMsg(getString(R.string.please_input_phone_number));
            return false;
        } else if (!RegexUtils.checkMobile(phoneNumber)) {
            et_phone_number.requestFocus();
            handleRegisterFailedMsg(getString(R.string.hint_invalid_phone_number));
            return false;
        }

        String verifyCode = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            et_verify_code.requestFocus();
            handleRegisterFailedMsg(getString(R.string.please_input_verify_code));
            return false;
        }

        String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            et_username.requestFocus();
            handleRegisterFailedMsg(getString(R.string.please_input_user_name));
            return false;
        }

        // The agreement box has no text field to focus, so only the dialog is shown.
        if (!licenseView.isChecked()) {
            handleRegisterFailedMsg(getString(R.string.exception_no_agreement_checked));
            return false;
        }

        return true;
    }

    private void handleRegisterFailedMsg(String errorMessage) {
        String content = getString(R.string.login_dialog_positive_button_text);
        // A null or empty message falls back to the generic server or network error text.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.exception_server_or_network_error);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(errorMessage);
        builder.setCancelable(true);

        builder.setPositiveButton(content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // show() can throw when the activity's window is no longer valid; such a failure drops the
        // dialog without a message.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Passed to every Tracker event this screen sends.
     */
    @Override
    public String getPageName() {
        return "Page_Register_Internal";
    }

    @Override
    public String getToolbarDisplayTitle() {
        return getString(R.string.register_title);
    }

    @Override
    public void onVerifyCodeSuccess() {
        if (countDownTimerUtils == null) {
            // The timer runs 60000 ms with 1000 ms ticks, i.e. 60 ticks, and holds the get-code
            // TextView only through a WeakReference.
            countDownTimerUtils = new CountDownTimer4Login(new WeakReference<TextView>(tv_get_verify_code), 60000L, 1000L);
            countDownTimerUtils.setResultListener(this);
        }
        countDownTimerUtils.start();
        isCountingDown = true;
    }

    @Override
    public void onVerifyCodeFail() {
    }

    @Override
    public void onRegiserSuccess() {
        // The toast uses the application context, so it can stay on screen after finish() closes
        // this activity.
        ToastUtils.showToast(Platform.getContext(), R.string.register_success);
        finish();
    }

    @Override
    public void onRegisterFail() {
    }

    /**
     * Register is enabled only when the number passes RegexUtils.checkMobile, the code passes
     * isVerifyCodeValid and the trimmed user name is non-empty; e.g. a name of only spaces keeps
     * it disabled. The get-code button is disabled for an invalid number, enabled for a valid one
     * only when no countdown runs, and otherwise left unchanged.
     */
    private void checkInputForm() {
        String phone_number = et_phone_number.getText().toString().trim();
        String verify_code = et_verify_code.getText().toString().trim();
        String username = et_username.getText().toString().trim();
        if (RegexUtils.checkMobile(phone_number) && isVerifyCodeValid(verify_code) && !TextUtils.isEmpty(username)) {
            btn_do_register.setEnabled(true);
        } else {
            btn_do_register.setEnabled(false);
        }
        if (!RegexUtils.checkMobile(phone_number)) {
            tv_get_verify_code.setEnabled(false);
        } else if (!isCountingDown) {
            tv_get_verify_code.setEnabled(true);
        }
    }

    @Override
    public void onCountDownFinish() {
        // The flag is cleared before rechecking, so the get-code button returns only if the number
        // is still valid.
        isCountingDown = false;
        checkInputForm();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops further ticks and the finish callback from
        // reaching this activity after it is gone.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        super.onDestroy();
    }


    /**
     * Toolbar settings: the up arrow is shown with the default icon (null custom drawable), with
     * no elevation, a centered title and no start content inset.
     */
    @Override
    public boolean isHomeAsUpEnable() {
        return true;
    }

    @Override
    public Drawable getCustomHomeAsUpDrawable() {
        return null;
    }

    @Override
    public boolean isNoElevation() {
        return true;
    }

    @Override
    public boolean isTitleCenter() {
        return true;
    }

    @Override
    public boolean isNoContentInsetStart() {
        return true;
    }
}
