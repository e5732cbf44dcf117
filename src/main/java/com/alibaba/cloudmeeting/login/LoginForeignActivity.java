/*
 * Email and password sign-in screen. Text watchers keep the login button enabled only while the
 * email passes RegexUtils and the password is non-empty. Tapping the button hides the keyboard,
 * marks inline field errors, and shows a dialog for the first invalid field. If every field
 * passes, it encrypts the password with the app certificate and hands both values to the presenter
 * inherited from LoginBaseActivity. The overrides onLoginSuccess and onLoginFail restore the
 * button, and success also closes the screen. Side links open registration and password recovery,
 * and each resume pre-fills the last stored email.
 */
package com.alibaba.cloudmeeting.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.certificate.CertificateManager;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.RegexUtils;
import com.alibaba.cloudmeeting.login.common.StarryPasswordEditTextWithEye;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.login.normandy.activity.FindPasswdActivity;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.Tracker;

public class LoginForeignActivity extends LoginBaseActivity implements ToolbarCommonProcessable {

    private TextInputLayout til_email;
    private EditText et_email;
    private TextInputLayout til_password;
    private StarryPasswordEditTextWithEye et_password;
    private TextView tv_find_password;
    private View btn_do_login;
    private ProgressBar pb_signin_progressbar;
    private TextView tv_register_action;

    /**
     * Does nothing for a null activity.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginForeignActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_foreign);
        initViews();
        setListeners();
        // Run once after the listeners are set, so the button starts disabled while the password
        // is empty.
        checkInputForm();
    }

    private void setListeners() {
        tv_register_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterForeignActivity.start(LoginForeignActivity.this);
            }
        });
        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String tempEmailAddress = et_email.getText().toString().trim();
                //预先检查邮箱地址格式是否有效
                preCheckEmailAddressValid(tempEmailAddress);
            }
        });
        et_password.setOnShowedChangedListener(new StarryPasswordEditTextWithEye.OnShowedChangedListener() {
            @Override
            public void onShowedChanged(boolean isShowed) {
                // When the password is revealed, the cursor is moved to the end of the text.
                if (isShowed) {
                    Editable editable = et_password.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }
        });

        btn_do_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do login
                onSigninBtnClick();
                Tracker.trackPageEvent(getPageName(), LoginUTEvent.LOGIN_FOREIGN_LOGIN);
            }
        });

        tv_find_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString().trim();
                Intent intent = new Intent(LoginForeignActivity.this, FindPasswdActivity.class);
                // Only a non-empty email is put in the EXTRA_EMAIL extra; otherwise the intent
                // carries no email.
                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra(FindPasswdActivity.EXTRA_EMAIL, email);
                }
                startActivity(intent);
                Tracker.trackPageEvent(getPageName(), LoginUTEvent.LOGIN_FORGET_PASSWD);
            }
        });

        et_email.addTextChangedListener(inputWatcher);
        et_password.addTextChangedListener(inputWatcher);
    }

    /**
     * Inline errors are refreshed before the dialog check, so both fields show their state even
     * though only the first failure gets a dialog. Focus is cleared from both fields before the
     * request.
     */
    protected void onSigninBtnClick() {
        hideSoftInput();
        syncTextInputLayoutState();
        if (checkAllFormValid()) {
            et_email.clearFocus();
            et_password.clearFocus();
            doSignIn(et_email.getText().toString().trim(), et_password.getText().toString().trim());
        }
    }

    /**
     * 执行登录操作
     */
    private void doSignIn(String email, String passwd) {
        setProgressing();
        if (loginPresenter != null) {
            // setProgressing runs first, so the button stays disabled until onLoginSuccess or
            // onLoginFail resets it. The trimmed password is replaced by its certificate-encrypted
            // form before it is passed on.
            passwd = CertificateManager.encryptWithAppCertificate(passwd);
            loginPresenter.emailLogin(email, passwd);
        }
    }

    private void setProgressing() {
        btn_do_login.setEnabled(false);
        pb_signin_progressbar.setVisibility(View.VISIBLE);
    }

    private void resetProgress() {
        btn_do_login.setEnabled(true);
        pb_signin_progressbar.setVisibility(View.GONE);
    }

    /**
     * 同步输入框状态，引导用户正确输入
     */
    private void syncTextInputLayoutState() {
        // Moves focus to the email field first. An empty email and a non-matching address get
        // different messages, while the password only gets an empty check, so any non-blank
        // password clears its error.
        et_email.requestFocus();
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            til_email.setErrorEnabled(true);
            til_email.setError(getString(R.string.please_input_email_address));
        } else {
            if (!RegexUtils.isEmailAddressValid(email)) {
                til_email.setErrorEnabled(true);
                til_email.setError(getString(R.string.hint_register_invalid_email_address));
            } else {
                til_email.setErrorEnabled(false);
            }
        }

        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            til_password.setErrorEnabled(true);
            til_password.setError(getString(R.string.should_input_password));
        } else {
            til_password.setErrorEnabled(false);
        }
    }

    /**
     * Checks, in order, whether the email is empty, whether its format is valid, and whether the
     * password is empty, stopping at the first failure. It focuses that field and shows its
     * message in a dialog; for example, an empty email with an empty password reports only the
     * email.
     */
    private boolean checkAllFormValid() {
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            et_email.requestFocus();
            handleSignInFailedMsg(getString(R.string.please_input_email_address));
            return false;
        }
        if (!RegexUtils.isEmailAddressValid(email)) {
            et_email.requestFocus();
            handleSignInFailedMsg(getString(R.string.hint_register_invalid_email_address));
            return false;
        }
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            et_password.requestFocus();
            handleSignInFailedMsg(getString(R.string.please_input_password));
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        preInputAccount();
    }

    /**
     * 输入最近一次登录的邮箱地址
     */
    private void preInputAccount() {
        // USER_STORAGE and USER_EMAIL_ACCOUNT come from the base class. This runs on every resume
        // but fills the field only when a stored email exists and the field is empty, so typed
        // text is kept.
        SharedPreferences sp = Platform.getContext().getSharedPreferences(USER_STORAGE, MODE_PRIVATE);
        if (sp != null) {
            String preInputName = sp.getString(USER_EMAIL_ACCOUNT, "");
            String currentInput = et_email.getText().toString();
            if (!TextUtils.isEmpty(preInputName) && TextUtils.isEmpty(currentInput)) {
                et_email.setText(preInputName);
                Selection.setSelection(et_email.getText(), preInputName.length());
            }
        }
    }

    /**
     * 显示错误提示消息弹窗
     */
    private void handleSignInFailedMsg(String errorMsg) {
        String okButtonLabel = getString(R.string.login_dialog_positive_button_text);
        String showErrorMsg = errorMsg;
        // An empty message falls back to the generic server or network error text.
        if (TextUtils.isEmpty(showErrorMsg)) {
            showErrorMsg = getString(R.string.exception_server_or_network_error);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(showErrorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Any exception from show() is caught, so the caller carries on without a dialog.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 执行邮箱地址内容合法性检查
     */
    private void preCheckEmailAddressValid(String tempEmailAddress) {
        //预先检查邮箱地址格式是否有效
        if (TextUtils.isEmpty(tempEmailAddress)) {
            // Empty input clears the error instead of flagging it, so a blank field shows nothing
            // until sign-in is tapped.
            til_email.setErrorEnabled(false);
        } else {
            if (!RegexUtils.isEmailAddressValid(tempEmailAddress)) {
                til_email.setErrorEnabled(true);
                til_email.setError(getString(R.string.hint_register_invalid_email_address));
            } else {
                til_email.setErrorEnabled(false);
            }
        }
    }

    private void initViews() {
        til_email = (TextInputLayout) findViewById(R.id.til_email);
        et_email = (EditText) findViewById(R.id.et_email);
        til_password = (TextInputLayout) findViewById(R.id.til_password);
        et_password = (StarryPasswordEditTextWithEye) findViewById(R.id.et_password);
        et_password.setTypeface(Typeface.DEFAULT);
        tv_find_password = (TextView) findViewById(R.id.tv_find_password);
        String findPasswordHint = getString(R.string.sign_forgot_password_label);
        // The label is a string resource parsed as HTML, so any markup inside it is rendered.
        tv_find_password.setText(Html.fromHtml(findPasswordHint));
        btn_do_login = findViewById(R.id.btn_do_login);
        tv_register_action = (TextView) findViewById(R.id.tv_register_action);
        pb_signin_progressbar = (ProgressBar) findViewById(R.id.pb_signin_progressbar);
    }

    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the password field's window token. Any failure, such as a null service, is
            // printed and then ignored.
            imm.hideSoftInputFromWindow(et_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toolbar settings read through ToolbarCommonProcessable: back arrow shown, no start inset, no
     * elevation, centred title, a null custom up icon, and the sign-in title.
     */
    @Override
    public boolean isHomeAsUpEnable() {
        return true;
    }

    @Override
    public boolean isNoContentInsetStart() {
        return true;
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
    public Drawable getCustomHomeAsUpDrawable() {
        return null;
    }

    @Override
    public String getToolbarDisplayTitle() {
        return getString(R.string.title_sign_in);
    }

    /**
     * Shared by both fields. Only afterTextChanged acts, re-running checkInputForm after every
     * edit.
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

    private void checkInputForm() {
        String account = et_email.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // Unlike the sign-in check, this only toggles the button and shows no error. A valid email
        // with a password of only spaces leaves it disabled, because the password is trimmed.
        if (RegexUtils.isEmailAddressValid(account) && !TextUtils.isEmpty(password)) {
            btn_do_login.setEnabled(true);
        } else {
            btn_do_login.setEnabled(false);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Restores the button before finishing the screen.
        resetProgress();
        finish();
    }

    @Override
    public void onLoginFail(String tips) {
        // Only restores the button and spinner so the user can retry; the tips text is not shown
        // here.
        resetProgress();
    }

    @Override
    public String getPageName() {
        return "Page_Login_Foreign";
    }
}
