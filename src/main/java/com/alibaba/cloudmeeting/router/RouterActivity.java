/*
 * Entry point for outside links: each incoming intent passes a privacy check, then a login check,
 * then the main route is opened and the link is handed to the router helper. Intents stopped at
 * either check are stored as the helper's pending intent before this activity finishes.
 */
package com.alibaba.cloudmeeting.router;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.cloudmeeting.StartUpActivity;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.LiteLogger;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uiskeleton.baseui.BaseActivity;

public class RouterActivity extends BaseActivity {

    private static final String TAG = LiteLogger.tagOf(RouterActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            handlerIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            handlerIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlerIntent(final Intent intent) {
        if(!StartUpActivity.isPrivacyAgreed(this)){
            //先进行隐私政策提示
            OutRouterHelper.getInstance().setPendingIntent(intent);
            Intent privacyIntent = new Intent(this, StartUpActivity.class);
            startActivity(privacyIntent);
            finish();
            return ;
        }

        if (OutRouterHelper.getInstance().checkIntentShouldLogin(intent)) {
            if (!checkAndLogin(intent)) {
                finish();
                return;
            }
        }

        // The main route is opened as a cleared, new task before the link itself is dispatched, so
        // the link's screen is routed after the main screen is started.
        BundlePlatform.getBundleContext().router(this, OutRouterHelper.getMainRouter(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        checkAndDispatchSchemeIntent(intent);
        finish();

    }

    private boolean checkAndLogin(Intent intent) {
        boolean canContinue = false;
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        // If no user service is available, the flow continues as if the user were logged in.
        if (userService != null && !userService.isLogin()) {
            OutRouterHelper.getInstance().setPendingIntent(intent);
            ThanosLoginManager.getInstance().login();
            canContinue = false;
        }
        else {
            canContinue = true;
        }

        return canContinue;
    }

    private void checkAndDispatchSchemeIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Uses the overload that takes this intent directly, so any pending intent stored earlier
        // stays in the helper.
        OutRouterHelper.getInstance().handlePendingIntent(this, intent);
    }
}
