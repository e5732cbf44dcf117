/*
 * Runs a sign-in screen where the user enters a mobile number and a verification code, sends the
 * code request and then the login through loginPresenter. A shared TextWatcher calls
 * checkInputForm after every edit, and it enables the login button and the send-code control;
 * isCountingDown keeps sending off while a countdown runs. Pressing login hides the keyboard,
 * marks field errors, validates again, shows progress and calls mobileLogin. The presenter's
 * outcome comes back through onLoginSuccess, onLoginFail or onMobileFirstTimeRegister, which may
 * open or close a nickname dialog fragment. On every resume the number field is prefilled from the
 * "userStorage" preferences.
 */
package com.alibaba.cloudmeeting.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.common.CountDownTimer4Login;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.RegexUtils;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.Tracker;
import com.obravex.uikit.util.DialogHelper;

import java.lang.ref.WeakReference;

/**
 * 内部账号登录
 */

public class LoginInternalActivity extends LoginBaseActivity implements InputNicknameFragment.MakeupNickListener, CountDownTimer4Login.CountDownResultListener, ToolbarCommonProcessable {

    private TextInputLayout til_phone_number;
    private EditText et_phone_number;
    private TextInputLayout til_verify_code;
    private EditText et_verify_code;
    private TextView tv_get_verify_code;
    private View btn_do_login;
    private ProgressBar pb_signin_progressbar;

    /**
     * Created on the first first-time-registration callback and reused after that; the success and
     * failure callbacks reset and dismiss it when it is set.
     */
    InputNicknameFragment nicknameFragment;
    private CountDownTimer4Login countDownTimerUtils;

    /**
     * Set only in onVerifyCodeSuccess and cleared only in onCountDownFinish; while true,
     * checkInputForm leaves the send control as the timer left it.
     */
    private boolean isCountingDown = false;

    public static void start(Activity activity){
        // A null activity makes this a no-op.
        if(activity != null){
            Intent intent = new Intent(activity, LoginInternalActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Attached to both input fields, so any edit in either one re-evaluates the button states.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_internal);
        initViews();
        initListeners();
        // Runs once before any typing, so both controls start in the correct enabled state (for an
        // empty form, both are disabled).
        checkInputForm();
    }


    private void initViews() {
        til_phone_number = (TextInputLayout) findViewById(R.id.til_phone_number);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        til_verify_code = (TextInputLayout) findViewById(R.id.til_verify_code);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        tv_get_verify_code = (TextView) findViewById(R.id.tv_get_verify_code);
        btn_do_login = findViewById(R.id.btn_do_login);
        pb_signin_progressbar = (ProgressBar) findViewById(R.id.pb_signin_progressbar);

    }

    private void initListeners(){
        // Fires on both gaining and losing focus, so the phone hint is refreshed whenever focus
        // leaves or enters the field.
        et_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneNum = et_phone_number.getText().toString().trim();
                preCheckPhoneNumberValid(phoneNum);
            }
        });

        tv_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendVerifyCode();
                // getPageName supplies the page under which these events are recorded.
                Tracker.trackPageEvent(getPageName(), LoginUTEvent.LOGIN_INTERNAL_SEND);
            }
        });

        btn_do_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSigninBtnClick();
                Tracker.trackPageEvent(getPageName(), LoginUTEvent.LOGIN_INTERNAL_LOGIN);
            }
        });

        et_phone_number.addTextChangedListener(inputWatcher);
        et_verify_code.addTextChangedListener(inputWatcher);
    }

    /**
     * 请求获取验证码
     */
    private void doSendVerifyCode() {

        if (loginPresenter != null) {
            // Disabled before the request; onVerifyCodeFail enables it again, and after a success
            // it stays off until the countdown finishes. If loginPresenter is null, nothing
            // happens and the control stays enabled.
            tv_get_verify_code.setEnabled(false);
            String phoneNum = et_phone_number.getText().toString().trim();
            loginPresenter.sendVerifyCode(phoneNum, 1, "+86", 1);
        }
    }

    private void onSigninBtnClick(){
        hideSoftInput();

        //设置控件状态
        syncTextInputLayoutState();

        if (checkAllFormValid()) {
            // Focus is cleared only on the valid path; on failure, checkAllFormValid has already
            // moved focus to the bad field.
            et_phone_number.clearFocus();
            et_verify_code.clearFocus();

            String phoneInput = et_phone_number.getText().toString().trim();
            String verifyCodeInput = et_verify_code.getText().toString().trim();

            doSignIn(phoneInput, verifyCodeInput, "");
        }
    }



    /**
     * 登录
     * @param phoneNum                  手机号
     * @param verifyCode                验证码；密码
     * @param extraInfo                 扩展字段
     */
    private void doSignIn(String phoneNum, String verifyCode, String extraInfo) {
        // The button stays disabled with the spinner showing until a callback calls resetProgress.
        setProgressing();
        if (loginPresenter != null){
            loginPresenter.mobileLogin(phoneNum, "+86",  verifyCode, extraInfo, "");
        }
    }


    /**
     * 预先填充上次登录账号
     */
    @Override
    protected void onResume() {
        super.onResume();
        preInputAccount();
    }

    /**
     * 预先填充上次登录账号
     */
    private void preInputAccount() {
        SharedPreferences userStorage = Platform.getContext().getSharedPreferences("userStorage", Context.MODE_PRIVATE);
        if (userStorage != null) {
            String noPasswordAccount = userStorage.getString("userMobile", "");
            String curText = et_phone_number.getText().toString();
            // Fills the field only when a saved number exists and the field is empty, so text the
            // user typed before leaving the screen is never overwritten on resume.
            if (TextUtils.isEmpty(noPasswordAccount) || !TextUtils.isEmpty(curText)) {
                return;
            }
            et_phone_number.setText(noPasswordAccount);
            Editable text = et_phone_number.getText();
            // Puts the cursor after the last character, for example at position 11 for an
            // 11-character number.
            Selection.setSelection(text, noPasswordAccount.length());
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

    private void hideSoftInput(){
        try {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure to get or use the input method service is caught and logged, so the
            // login click still goes on.
            inputManager.hideSoftInputFromWindow(et_verify_code.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 预检查phoneNumber是否合法
     */
    private void preCheckPhoneNumberValid(String phoneNumber) {
        // An empty field clears the error instead of showing "please input", so focusing an
        // untouched field shows no error.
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
     * 设置输入框状态，提示错误等
     */
    private void syncTextInputLayoutState(){
        // Focus ends on the phone field even when only the code is wrong; checkAllFormValid then
        // moves it to the code field in that case.
        et_phone_number.requestFocus();
        String phoneNum = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            til_phone_number.setErrorEnabled(true);
            til_phone_number.setError(getString(R.string.please_input_phone_number));
        } else if (!RegexUtils.checkMobile(phoneNum)) {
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

    }

    /**
     * 验证所有输入框的输入是否正确
     *
     * @return true 表示合法
     */
    private boolean checkAllFormValid() {
        // Checks run in order (empty phone, malformed phone, empty code), and only the first
        // failure is reported, as one dialog.
        String phoneNum = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            et_phone_number.requestFocus();
            String errMsg = getString(R.string.please_input_phone_number);
            handleSignInFailedMsg(errMsg);
            return false;
        }
        if (!RegexUtils.checkMobile(phoneNum)) {
            et_phone_number.requestFocus();
            String errMsg = getString(R.string.hint_invalid_phone_number);
            handleSignInFailedMsg(errMsg);
            return false;
        }

        String verificationCode = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode)) {
            et_verify_code.requestFocus();
            String errMsg = getString(R.string.please_input_verify_code);
            handleSignInFailedMsg(errMsg);
            return false;
        }

        return true;
    }

    /**
     * 处理登录失败提示
     */
    private void handleSignInFailedMsg(String msg){
        String positiveButton = getString(R.string.login_dialog_positive_button_text);
        // An empty or null message falls back to the generic server or network error text.
        String message = !TextUtils.isEmpty(msg) ? msg : getString(R.string.exception_server_or_network_error);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setCancelable(true);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        };
        builder.setPositiveButton(positiveButton,listener);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        try {
            // Showing can throw, for example while the activity is going away; the error is
            // swallowed and no dialog appears.
            alertDialog.show();
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public String getToolbarDisplayTitle() {
        return getString(R.string.login_internal_title);
    }

    /**
     * 发送验证码成功时回调
     */
    @Override
    public void onVerifyCodeSuccess() {
        Toast.makeText(this,"验证码已发送",Toast.LENGTH_SHORT).show();

        // Set first: clearing the code field runs checkInputForm, which must keep sending off.
        isCountingDown = true;
        et_verify_code.setText("");
        if(countDownTimerUtils ==null){
            // Built once and reused for later sends; it holds the TextView only weakly and reports
            // back to this activity through onCountDownFinish.
            countDownTimerUtils = new CountDownTimer4Login(new WeakReference<TextView>(tv_get_verify_code), 60000, 1000);
            countDownTimerUtils.setResultListener(this);
        }
        countDownTimerUtils.start();
    }

    /**
     * 发送验证码失败时回调
     */
    @Override
    public void onVerifyCodeFail() {
        tv_get_verify_code.setEnabled(true);
    }

    @Override
    public void onLoginSuccess() {
        resetProgress();
        // The fragment is closed as well, because a login started from the nickname dialog also
        // ends here.
        if (nicknameFragment != null){
            nicknameFragment.resetProgress();
            nicknameFragment.dismiss();
        }
        finish();

    }

    @Override
    public void onLoginFail(String errorCode) {
        //是否是起名窗口登录失败
        if(nicknameFragment != null){
            // Both spinners are reset on every failure; the dialog stays open for other error
            // codes so the user can retry.
            nicknameFragment.resetProgress();
        }

        resetProgress();

        if(!TextUtils.isEmpty(errorCode) &&
                ("1001".equals(errorCode) ||
                        "1002".equals(errorCode) ||
                        "1000".equals(errorCode))){
            if (nicknameFragment != null){
                nicknameFragment.dismiss();
            }

            // Clearing the code goes through the TextWatcher, which disables the login button
            // until a new code is entered.
            et_verify_code.setText("");
        }

    }

    /**
     * 检查输入是否合法
     */
    private void checkInputForm(){
        String phoneNumber = et_phone_number.getText().toString().trim();
        String verifyCode = et_verify_code.getText().toString().trim();
        // Login is enabled only when both checks pass; for example, a valid number with an empty
        // code leaves it disabled.
        boolean isInputValid = RegexUtils.checkMobile(phoneNumber) && isVerifyCodeValid(verifyCode);
        if(isInputValid){
            btn_do_login.setEnabled(true);
        }else {
            btn_do_login.setEnabled(false);
        }

        // An invalid number always disables sending. A valid number enables it only when no
        // countdown is running; during a countdown the state is left alone.
        if(!RegexUtils.checkMobile(phoneNumber)){
            tv_get_verify_code.setEnabled(false);
        }else if(!isCountingDown){
            tv_get_verify_code.setEnabled(true);
        }

    }

    @Override
    public void onCountDownFinish() {
        isCountingDown = false;
        // Re-evaluates rather than always enabling, so the send control stays off if the number
        // was made invalid during the countdown.
        checkInputForm();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks from touching the view after the screen is destroyed.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        super.onDestroy();
    }

    /**
     * 弹出输入昵称的窗口
     */
    @Override
    public void onMobileFirstTimeRegister(String tempToken) {
        resetProgress();
        // The number and code currently in the fields are handed to the nickname dialog along with
        // the temporary token, so it can finish registration through the same presenter.
        String phoneNum = et_phone_number.getText().toString().trim();
        String verifyCode = et_verify_code.getText().toString().trim();
        if(nicknameFragment==null){
            nicknameFragment = new InputNicknameFragment();
        }
        nicknameFragment.setData(phoneNum,verifyCode,loginPresenter, tempToken);
        DialogHelper.showDialogFragment(this,nicknameFragment,"input_name");
    }

    @Override
    public void requestLogin(String account) {
        showProgressDialog();
    }

    @Override
    public String getPageName() {
        return "Page_Login_Internal";
    }

    /**
     * This and the following overrides configure the toolbar: an up arrow with no custom drawable,
     * a centered title, no start inset and no elevation.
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
    public boolean isTitleCenter() {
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
}
