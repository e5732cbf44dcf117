/*
 * Lets the signed-in user change their nickname: the field is prefilled from the user service, the
 * title bar's next action sends the trimmed text through the login presenter, and the presenter's
 * update-user-info callbacks finish the flow. The activity attaches itself as the presenter's view
 * in onCreate, so the presenter must exist before any save can start. Of the view interface, only
 * the two update-user-info callbacks do anything here; the login, code and register ones are left
 * empty. On success the new name is also written into the user service and the screen closes; on
 * failure the screen stays open for another try.
 */
package com.alibaba.cloudmeeting.profile;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.LoginUTEvent;
import com.alibaba.cloudmeeting.login.normandy.presenter.INormandyLoginView;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.track.Tracker;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.widget.StandardTitleBar;
import com.obravex.uiskeleton.baseui.BaseActivity;

public class EditNicknameActivity extends BaseActivity implements INormandyLoginView {
    private StandardTitleBar titleBar;
    private EditText et_name;
    private View image_clear;
    private NormandyLoginPresenter loginPresenter;
    /**
     * Looked up once in onCreate; used to prefill the name and to store the new one after a
     * successful update.
     */
    private IUserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        et_name = findViewById(R.id.et_name);
        image_clear = findViewById(R.id.image_clear);
        loginPresenter = new NormandyLoginPresenter();
        loginPresenter.onViewAttached(this);
        userService = BundlePlatform.getBundleContext()
            .getGlobalService(IUserService.class);
        initTitleBar();
        setInitialName();
        image_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_name.setText("");
            }
        });
    }

    /**
     * Fills the field only when a user record with a non-empty nickname exists, and puts the
     * cursor after the last character, e.g. "Amy" leaves the cursor at 3, so typing appends.
     */
    private void setInitialName(){
        if(userService != null && userService.getUserInfo() != null){
            String nickName = userService.getUserInfo().nickName;
            if(!TextUtils.isEmpty(nickName)){
                et_name.setText(nickName);
                Selection.setSelection(et_name.getText(), nickName.length());
            }
        }
    }

    private void initTitleBar(){
        titleBar = findViewById(com.alibaba.live.anchor.R.id.titleBar);
        titleBar.setTitle(R.string.edit_nick_title);
        titleBar.setNextActionText(getString(R.string.save_change));
        titleBar.setOnActionListener(new StandardTitleBar.OnActionListener() {
            @Override
            public void onActionClicked(View target, int action) {
                // The back and back-text actions close without saving and next saves. The tracking
                // event is logged even when the save is rejected for an empty name.
                if (action == StandardTitleBar.VIEW_TYPE_BACK) {
                    finish();
                } else if (action == StandardTitleBar.VIEW_TYPE_NEXT) {
                    doSaveNickName();
                    Tracker.trackPageEvent(getPageName(), LoginUTEvent.PROFILE_CHANGE_NICKNAME);
                }else if (action == StandardTitleBar.VIEW_TYPE_BACKTEXT){
                    finish();
                }
            }
        });
    }

    private void doSaveNickName() {
        // Trimming means "  Bob " is sent as "Bob", and a name of only spaces becomes empty and is
        // rejected with a toast before any request is made.
        String newName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.showToast(this, R.string.nickname_not_empty);
            return;
        }
        IUserService userService = BundlePlatform.getBundleContext()
                .getGlobalService(IUserService.class);
        // The progress dialog is shown only when a request is actually sent; the two update
        // callbacks below dismiss it.
        if (loginPresenter != null && userService != null) {
            showProgressDialog();
            loginPresenter.updateUserInfo(userService.getUserAccount(), newName);
        }
    }



    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFail(String message) {

    }

    @Override
    public void onVerifyCodeSuccess() {

    }

    @Override
    public void onVerifyCodeFail() {

    }

    @Override
    public void onCheckVerifyCodeSuccess() {

    }

    @Override
    public void onCheckVerifyCodeFail() {

    }

    @Override
    public void onMobileFirstTimeRegister(String mobile) {

    }

    @Override
    public void onRegiserSuccess() {

    }

    @Override
    public void onRegisterFail() {

    }

    @Override
    public void onResetPasswordSuccess() {

    }

    @Override
    public void onResetPasswordFail() {

    }

    @Override
    public void onUpdateUserInfoSuccess() {
        dismissProgressDialog();
        // The name is reread from the field and trimmed again, the same way as in doSaveNickName,
        // rather than being passed in by the callback.
        String newName = et_name.getText().toString().trim();
        if(userService != null) {
            userService.updateNickname(newName);
        }

        ToastUtils.showToast(this, R.string.nickname_update_success);
        finish();
    }

    @Override
    public void onUpdateUserInfoFail() {
        // No message is shown on failure; the entered text stays in place so the user can save
        // again.
        dismissProgressDialog();
    }

    @Override
    public String getPageName() {
        return "Page_ChangeNickname";
    }
}
