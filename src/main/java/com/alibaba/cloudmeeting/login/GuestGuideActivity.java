/*
 * Entry screen for a guest, offering two paths: joining a meeting or logging in. On create it asks
 * the global IUserService whether a user is already logged in. If so, it sends a success login
 * event, routes to "home" and closes before anything else is set up. Otherwise it subscribes to
 * LoginResultEvent, so a later successful login closes this screen, and it unsubscribes in
 * onDestroy.
 */
package com.alibaba.cloudmeeting.login;

import android.os.Bundle;
import android.view.View;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.event.LoginResultEvent;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.common.track.Tracker;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uiskeleton.baseui.BaseActivity;

public class GuestGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until onCreate passes the logged-in check, and still null after that early return,
     * which is why onDestroy tests it before unregistering.
     */
    private EventReceiver<LoginResultEvent> loginEventReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_guide);
        findViewById(R.id.btn_join_meeting).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (userService != null && userService.isLogin()) {
            // 如果已经登录了就直接跳转去
            ThanosLoginManager.getInstance().sendLoginEvent(true);
            BundlePlatform.getBundleContext().router(this, "home");
            finish();
            return;
        }

        // The handler ignores null events and failed logins; only a success finishes this screen.
        if (loginEventReceiver == null) {
            loginEventReceiver = event -> {
                if (event == null) return;
                if (event.isLoginSuccess()) finish();
            };
        }
        BundlePlatform.getBundleContext().registerEventReceiver(LoginResultEvent.class, loginEventReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_meeting:
                BundlePlatform.getBundleContext().router(this, "meeting/join");
                // Each tap logs a page event under this page's name with isOverSea always "false".
                Tracker.trackPageEventDetail(getPageName(), "entryJoinMeeting",
                        "isOverSea", "false");
                break;
            case R.id.btn_login:
                LoginInternalActivity.start(this);
                Tracker.trackPageEventDetail(getPageName(), "entryLogin",
                        "isOverSea", "false");
                break;
            default:
                break;
        }
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void initActivityAnim() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginEventReceiver != null) {
            BundlePlatform.getBundleContext().unregisterEventReceiver(LoginResultEvent.class, loginEventReceiver);
        }
    }

    @Override
    public String getPageName() {
        return "Page_Login_Entry";
    }

}
