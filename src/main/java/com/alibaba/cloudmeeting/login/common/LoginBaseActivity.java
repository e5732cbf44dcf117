/*
 * Base activity for login screens. It wires the shared toolbar helpers into the lifecycle, creates
 * a login presenter bound to this view, and listens for login result events, so each open login
 * screen closes itself once a login succeeds. The presenter callbacks are empty defaults for
 * subclasses to override. The receiver registered in onCreate is removed in onDestroy, where the
 * presenter is also detached.
 */
package com.alibaba.cloudmeeting.login.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.event.LoginResultEvent;
import com.alibaba.cloudmeeting.login.normandy.presenter.INormandyLoginView;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.uiskeleton.baseui.BaseActivity;

public class LoginBaseActivity extends BaseActivity implements INormandyLoginView {

    public static final String USER_STORAGE = "userStorage";
    public static final String USER_PHONE_ACCOUNT = "userMobile";
    public static final String USER_EMAIL_ACCOUNT = "userEmail";

    protected NormandyLoginPresenter loginPresenter;

    @Override
    protected void initActivity() {
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // The pre-create hook runs before super.onCreate and the post-create hook right after it;
        // both are empty in BasicCommonProcessor.
        BasicCommonProcessor.initPreOnCreate(this);
        super.onCreate(savedInstanceState);
        BasicCommonProcessor.initPostOnCreate(this);

        // Replaces the close enter and exit animation fields inherited from the base activity with
        // login-specific animation resources.
        hackActivityAnim();
        loginPresenter = new NormandyLoginPresenter();
        loginPresenter.onViewAttached(this);

        // The null check keeps one receiver object per instance, so the exact object registered
        // here is the one passed to unregister in onDestroy.
        if (null == loginEventReceiver) {
            loginEventReceiver = event -> {
                // Any successful login result closes this screen, including a result raised by a
                // different login screen.
                if (null != event && event.isLoginSuccess()) {
                    finish();
                }
            };
        }
        BundlePlatform.getBundleContext().registerEventReceiver(LoginResultEvent.class, loginEventReceiver);
    }

    @Override
    public void initActivityAnim() {

    }

    private void hackActivityAnim() {
        mCloseEnterAnimation = R.anim.starry_v21__activity_close_enter;
        mCloseExitAnimation = R.anim.starry_v21_activity_close_exit;

    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Toolbar setup runs after onCreate has completed, by which point subclasses have set
        // their content view.
        BasicCommonProcessor.initOnPostCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up navigation becomes a back press; the superclass result is still returned as is.
        BasicCommonProcessor.initOptionsItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Declared after its first use; it is assigned in onCreate and read in onDestroy.
     */
    private EventReceiver<LoginResultEvent> loginEventReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.onViewDetached();
        }

        if (loginEventReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(LoginResultEvent.class, loginEventReceiver);
        }
    }

    @Override
    public void onVerifyCodeSuccess() {

    }

    @Override
    public void onVerifyCodeFail() {

    }

    @Override
    public void onRegiserSuccess() {

    }

    @Override
    public void onRegisterFail() {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onMobileFirstTimeRegister(String mobile) {

    }

    @Override
    public void onLoginFail(String code) {

    }

    @Override
    public void onCheckVerifyCodeSuccess() {

    }

    @Override
    public void onCheckVerifyCodeFail() {

    }

    @Override
    public void onResetPasswordSuccess() {

    }

    @Override
    public void onResetPasswordFail() {

    }

    @Override
    public void onUpdateUserInfoSuccess() {

    }

    @Override
    public void onUpdateUserInfoFail() {

    }

    /**
     * Accepts any non-empty text of at most 6 characters, whatever those characters are; e.g.
     * "12345" passes, while "" and "1234567" fail.
     */
    public boolean isVerifyCodeValid(String text) {
        return !TextUtils.isEmpty(text) && text.length() <= 6;
    }
}
