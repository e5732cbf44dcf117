/*
 * Drives an email sign-up screen: the user enters an email, requests a verification code, then
 * submits the code, a user name and a password. A shared TextWatcher reruns checkInputForm on
 * every edit to enable or disable the register and send-code buttons. A register click hides the
 * keyboard, refreshes inline field errors, then runs checkAllFormValid, which stops at the first
 * problem with a dialog. Valid input goes to loginPresenter with the password passed through
 * CertificateManager, and the presenter answers through onVerifyCodeSuccess/Fail and
 * onRegiserSuccess/onRegisterFail. isCountingDown, set after a code is sent and cleared by
 * onCountDownFinish, keeps the send-code button off during the 60-second countdown.
 */
package com.alibaba.cloudmeeting.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.certificate.CertificateManager;
import com.alibaba.cloudmeeting.login.common.CountDownTimer4Login;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.RegexUtils;
import com.alibaba.cloudmeeting.login.common.StarryPasswordEditTextWithEye;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.login.widget.LoginLicenseView;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.Tracker;
import com.obravex.uikit.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * Implements CountDownResultListener so the timer can call onCountDownFinish, and
 * ToolbarCommonProcessable, whose overrides at the end of the class set the toolbar look.
 */
public class RegisterForeignActivity extends LoginBaseActivity implements CountDownTimer4Login.CountDownResultListener,
        ToolbarCommonProcessable {

    private static Pattern sPatternPassword = Pattern.compile("^(?![A-Za-z]+$)(?![A-Z\\d]+$)(?![A-Z\\W]+$)(?![a-z\\d]+$)(?![a-z\\W]+$)(?![\\d\\W]+$)\\S{8,20}$");
    private TextInputLayout til_email;
    private EditText et_email;
    private TextInputLayout til_username;
    private EditText et_username;
    private ProgressBar pb_signin_progressbar;
    private TextInputLayout til_password;
    private StarryPasswordEditTextWithEye et_password;
    private View btn_do_register;
    private LoginLicenseView licenseView;
    private EditText et_captcha;
    private TextView tv_send_captcha;
    private ScrollView scrollView;

    /**
     * Created lazily on the first successful code send and reused for later sends; cancelled in
     * onDestroy.
     */
    private CountDownTimer4Login countDownTimerUtils;
    /**
     * True from onVerifyCodeSuccess until onCountDownFinish; checkInputForm reads it so that
     * typing a valid email does not re-enable the send-code button mid-countdown.
     */
    private boolean isCountingDown = false; // 验证码按钮状态

    /**
     * One watcher is shared by all four inputs and only afterTextChanged acts, so each edit in any
     * field re-evaluates both buttons through checkInputForm.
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
     * A null caller activity makes this a no-op instead of a crash.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, RegisterForeignActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_foreign);
        // initViews must run before setListeners, because every listener setup dereferences the
        // view fields it assigns.
        initViews();
        setListeners();
        // Runs once after the listeners are attached so the buttons match the initial field
        // contents before any edit fires the watcher.
        checkInputForm();
    }

    private void initViews() {
        til_email = (TextInputLayout) findViewById(R.id.til_email);
        et_email = (EditText) findViewById(R.id.et_email);
        til_username = (TextInputLayout) findViewById(R.id.til_username);
        et_username = (EditText) findViewById(R.id.et_username);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        tv_send_captcha = (TextView) findViewById(R.id.tv_send_captcha);

        til_password = (TextInputLayout) findViewById(R.id.til_password);
        et_password = (StarryPasswordEditTextWithEye) findViewById(R.id.et_password);
        et_password.setTypeface(Typeface.DEFAULT);
        et_password.setShowed(false);
        btn_do_register = findViewById(R.id.btn_do_register);
        pb_signin_progressbar = (ProgressBar) findViewById(R.id.pb_signin_progressbar);
        licenseView = (LoginLicenseView) findViewById(R.id.licenseView);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    private void setListeners() {

        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // The password rule text is shown as a standing error line under the field from the start;
        // nothing in this class clears or replaces it.
        til_password.setErrorEnabled(true);
        til_password.setError(getString(R.string.password_hint));
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Scrolls only when the password field gains focus, so the bottom of the form
                // comes into view as the keyboard opens.
                if (v.equals(et_password) && hasFocus) {
                    scrollToShowSubmitBtn(scrollView);

                }
            }
        });

        et_password.setOnShowedChangedListener(new StarryPasswordEditTextWithEye.OnShowedChangedListener() {
            @Override
            public void onShowedChanged(boolean showed) {
                // When the password is revealed, the caret is placed after the last character,
                // e.g. at index 8 for an 8-character password.
                if (showed) {
                    Editable text = et_password.getText();
                    Selection.setSelection(text, text.length());
                }
            }
        });

        tv_send_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendVeirfyCode();
                Tracker.trackPageEvent(getPageName(), "foreignRegSendCode");
            }
        });

        btn_do_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterBtnClick();
                Tracker.trackPageEvent(getPageName(), "foreignRegister");
            }
        });


        et_email.addTextChangedListener(inputWatcher);
        et_captcha.addTextChangedListener(inputWatcher);
        et_username.addTextChangedListener(inputWatcher);
        et_password.addTextChangedListener(inputWatcher);
    }

    private void doSendVeirfyCode() {
        if (loginPresenter != null) {
            // Disabled before the request so repeat taps cannot fire again; onVerifyCodeFail
            // re-enables it, while after success the countdown flag keeps checkInputForm from
            // turning it back on. With a null loginPresenter nothing is sent and the button stays
            // as it was.
            tv_send_captcha.setEnabled(false);
            String email = et_email.getText().toString().trim();
            loginPresenter.sendVerifyCode(email, 2, "", 2);
        }
    }

    /**
     * Order matters: the keyboard is hidden first, then the inline email and user name errors are
     * refreshed, and only if checkAllFormValid passes is focus cleared from every field and the
     * trimmed values submitted.
     */
    private void onRegisterBtnClick() {
        hideSoftInput();
        syncTextInputLayoutState();

        if (checkAllFormValid()) {
            et_email.clearFocus();
            et_password.clearFocus();
            et_captcha.clearFocus();
            et_username.clearFocus();
            // The password is trimmed like the other fields, so leading or trailing spaces never
            // reach encryption or the presenter.
            doRegister(et_email.getText().toString().trim(), et_password.getText().toString().trim(), et_captcha.getText().toString().trim(), et_username.getText().toString().trim());
        }
    }

    /**
     * 注册
     */
    private void doRegister(String emailAddr, String plainPassword, String code, String username) {

        // The button is disabled and the spinner shown before the presenter call; onRegiserSuccess
        // or onRegisterFail later undo this through resetProgress.
        setProgressing();

        if (loginPresenter != null) {
            // Only the encrypted form of the password is handed to the presenter.
            String encryptPassword = CertificateManager.encryptWithAppCertificate(plainPassword);
            loginPresenter.emailRegister(emailAddr, code, encryptPassword, username);
        }
    }

    /**
     * 进入加载状态
     */
    private void setProgressing() {
        btn_do_register.setEnabled(false);
        pb_signin_progressbar.setVisibility(View.VISIBLE);
    }

    /**
     * 退出加载状态
     */
    private void resetProgress() {
        btn_do_register.setEnabled(true);
        pb_signin_progressbar.setVisibility(View.GONE);
    }

    private boolean preCheckEmailAddressValid(String email) {
        if (TextUtils.isEmpty(email)) {
            til_email.setErrorEnabled(false);
            return false;
        } else if (!RegexUtils.isEmailAddressValid(email)) {
            til_email.setErrorEnabled(true);
            til_email.setError(getString(R.string.hint_register_invalid_email_address));
            return false;
        } else {
            til_email.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Checks run in a fixed order (email, captcha, user name, agreement box) and stop at the first
     * failure, focusing that field and showing a single dialog; e.g. an empty captcha and an empty
     * user name produce only the captcha dialog.
     */
    private boolean checkAllFormValid() {

        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            et_email.requestFocus();
            handleRegisterFailedMsg(getString(R.string.please_input_email_address));
            return false;
        } else if (!RegexUtils.isEmailAddressValid(email)) {
            et_email.requestFocus();
            handleRegisterFailedMsg(getString(R.string.hint_register_invalid_email_address));
            return false;
        }

        String verifyCode = et_captcha.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            et_captcha.requestFocus();
            handleRegisterFailedMsg(getString(R.string.please_input_captcha_code));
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

    /**
     * Sync TextInputLayout state
     */
    private void syncTextInputLayoutState() {
        // Unlike checkAllFormValid, this evaluates every branch, so the email and user name errors
        // can show at the same time. Focus is moved to the email field here, and checkAllFormValid
        // may then move it to the first failing field.
        et_email.requestFocus();
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            til_email.setErrorEnabled(true);
            til_email.setError(getString(R.string.please_input_email_address));
        } else if (!RegexUtils.isEmailAddressValid(email)) {
            til_email.setErrorEnabled(true);
            til_email.setError(getString(R.string.hint_register_invalid_email_address));
        } else {
            til_email.setErrorEnabled(false);
        }

        String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            til_username.setErrorEnabled(true);
            til_username.setError(getString(R.string.please_input_user_name));
        } else {
            til_username.setErrorEnabled(false);
        }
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

        // The OK button only dismisses; back press and a touch outside also close the dialog,
        // since it is cancelable.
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
        // show() can throw when the activity's window is no longer valid, for example while
        // finishing; such a failure drops the dialog without a message.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The email field's window token identifies this window to the input method manager;
            // any failure here is only logged.
            imm.hideSoftInputFromWindow(et_email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getToolbarDisplayTitle() {
        return getString(R.string.register_title);
    }

    @Override
    public void onVerifyCodeSuccess() {
        // The toast uses the application context from Platform rather than the activity.
        ToastUtils.showToast(Platform.getContext(), R.string.login_send_code_success);
        if (countDownTimerUtils == null) {
            // The timer runs 60000 ms with 1000 ms ticks, i.e. 60 ticks, and holds the send-code
            // TextView only through a WeakReference, so it does not keep the view reachable.
            countDownTimerUtils = new CountDownTimer4Login(new WeakReference<TextView>(tv_send_captcha), 60000L, 1000L);
            countDownTimerUtils.setResultListener(this);
        }
        // The flag is set before the timer starts, so any checkInputForm call from here on leaves
        // the send-code button alone.
        isCountingDown = true;
        countDownTimerUtils.start();
    }

    @Override
    public void onVerifyCodeFail() {
        // Re-enables the send-code button so the user can retry after a failed send.
        tv_send_captcha.setEnabled(true);
    }

    @Override
    public void onRegiserSuccess() {
        // The progress state is reset before finish() closes the screen.
        ToastUtils.showToast(this, R.string.register_success_login);
        resetProgress();
        finish();
    }

    @Override
    public void onRegisterFail() {
        resetProgress();
    }

    /**
     * Register is enabled only when the email passes RegexUtils, the captcha passes
     * isVerifyCodeValid, and the user name and password are non-empty after trimming; e.g. a
     * password of three spaces trims to "" and keeps it disabled. The send-code button is disabled
     * for an invalid email, enabled for a valid one only when no countdown runs, and otherwise
     * left unchanged.
     */
    private void checkInputForm() {
        String email = et_email.getText().toString().trim();
        String captcha = et_captcha.getText().toString().trim();
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (RegexUtils.isEmailAddressValid(email) && isVerifyCodeValid(captcha) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            btn_do_register.setEnabled(true);
        } else {
            btn_do_register.setEnabled(false);
        }

        if (!RegexUtils.isEmailAddressValid(email)) {
            tv_send_captcha.setEnabled(false);
        } else if (!isCountingDown) {
            tv_send_captcha.setEnabled(true);
        }
    }

    @Override
    public void onCountDownFinish() {
        // The flag is cleared before rechecking, so the send-code button comes back only if the
        // email is still valid.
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
     * yPos is an absolute offset; ScrollView clamps values beyond its content, so passing its own
     * height reaches the bottom.
     */
    protected void scrollVertical(final ScrollView scrollView, final int yPos) {
        // scroll after a short delay
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, yPos);
            }
        }, 100L);
    }

    /**
     * Switches the window to resize mode so the keyboard shrinks the layout, waits 100 ms for the
     * resize, then scrollVertical waits another 100 ms, about 200 ms in all, before scrolling to
     * the bottom. The height is read when the first delayed task runs.
     */
    protected void scrollToShowSubmitBtn(final ScrollView scrollView) {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollVertical(scrollView, scrollView.getHeight());
            }

        }, 100L);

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

    /**
     * Passed to every Tracker event this screen sends, so events can be told apart from the phone
     * sign-up screen.
     */
    @Override
    public String getPageName() {
        return "Page_Register_Foreign";
    }
}
