/*
 * Dialog fragment that collects a nickname to finish a mobile sign-up and then starts the mobile
 * login. The owner must call setData with the mobile number, verification code, presenter and
 * register session before the user confirms. Confirming checks the nickname and the license box,
 * shows the spinner, calls the presenter, and then notifies the optional MakeupNickListener.
 * resetProgress is public so the owner can re-enable the button; nothing in this class calls it.
 */
package com.alibaba.cloudmeeting.login;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;
import com.alibaba.cloudmeeting.login.widget.LoginLicenseView;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.baseui.BaseDialogFragment;

public class InputNicknameFragment extends BaseDialogFragment {

    private View confirmBtn;
    private View cancelBtn;
    private ProgressBar progressBar;
    private EditText etNickname;
    private MakeupNickListener listener;
    private LoginLicenseView loginLicenseView;
    private String mobile,verifyCode;
    private NormandyLoginPresenter loginPresenter;
    private String registerSession;

    public void setListener(MakeupNickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores plain references only. The values stay null if this is never called, and a null
     * presenter means confirm sends no login request.
     */
    public void setData(String mobile, String code, NormandyLoginPresenter loginPresenter, String registerSession) {
        this.mobile = mobile;
        this.verifyCode = code;
        this.loginPresenter = loginPresenter;
        this.registerSession = registerSession;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the frameless style is in place before the dialog itself is built.
        setStyle(STYLE_NO_FRAME, R.style.Dialog_Theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_register_input_nickname, container, false);
        etNickname = view.findViewById(R.id.etUserName);
        loginLicenseView = view.findViewById(R.id.licenseView);
        // The cancel and confirm buttons come from the com.obravex.scheduled resource class, not
        // this module's R.
        cancelBtn = view.findViewById(com.obravex.scheduled.R.id.btnDisAgree);
        confirmBtn = view.findViewById(com.obravex.scheduled.R.id.btnAgree);
        progressBar = view.findViewById(R.id.btnProgress);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMakeupNickname();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // Clears the translucent status bar flag on the dialog window; the SDK check guards a
            // flag that exists only from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        return view;
    }

    private void doMakeupNickname() {
        // The text is trimmed, so a nickname of only spaces counts as empty and shows a toast. A
        // missing license view skips the agreement check.
        String nickname = etNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(getActivity(), R.string.input_nickname_not_empty);
            return;
        }
        if (loginLicenseView != null) {
            if (!loginLicenseView.isChecked()) {
                ToastUtils.showToast(getActivity(), R.string.exception_no_agreement_checked);
                return;
            }
        }
        if (loginPresenter != null) {
            setProgressing();
            // The area code is always "+86" here. The listener below is called even when the
            // presenter is null.
            loginPresenter.mobileLogin(mobile, "+86", verifyCode, nickname, registerSession);
        }
        if(listener != null){
            listener.requestLogin(nickname);
        }
    }


    private void doCancel() {
        dismiss();
    }

    private void setProgressing() {
        confirmBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void resetProgress() {
        confirmBtn.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }


    public interface MakeupNickListener{
        void requestLogin(String nickname);
    }

}
