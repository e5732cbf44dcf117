/*
 * Robolectric tests drive enterprise login against the local test server from AppTestBase. The
 * first test routes to the login entry screen and enters a tenant code. It then waits for the H5
 * page, checks that the OTP sent to UEM equals the token service's token, and follows the company
 * page's redirect back into the page. The login data, the pattern lock screen and the gateway key
 * are then checked. The second test sends a malformed OTP through the presenter and expects a
 * toast and no stored gateway info.
 */
package com.alibaba.cloudmeeting;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.cloudmeeting.login.ILoginApi;
import com.alibaba.cloudmeeting.login.activity.LoginEntryActivity;
import com.alibaba.cloudmeeting.login.activity.LoginPresenter;
import com.alibaba.cloudmeeting.login.bean.LoginData;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.obravex.apiservice.token.TokenService;
import com.obravex.network.Network;
import com.ut.device.UTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Enterprise login with a company code, the OTP from the token service and the SSO page.
 */
@RunWith(RobolectricTestRunner.class)
public class UemLoginTest extends AppTestBase {

    /**
     * Returns the first started intent whose component class equals cls, polling through await
     * until one appears.
     */
    private static Intent waitStarted(final String cls) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            // getNextStartedActivity removes each intent it returns, so this loop empties the
            // queue: non-matching intents are discarded, and if several match, the last one is
            // kept.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The global plugin's login handler was made at app start, before AppTestBase swapped the login manager. */
    private static void pointLoginHandlerAtThisProcess() throws Exception {
        // Reads the plugin manager's private plugins list, since the handler to change is only
        // reachable through a plugin's private fields.
        java.lang.reflect.Field f = com.alipay.mobile.h5container.api.H5PluginManager.class.getDeclaredField("plugins");
        f.setAccessible(true);
        Object last = null;
        for (Object p : (java.util.List<?>) f.get(com.alipay.mobile.nebulacore.Nebula.getService().getPluginManager())) {
            // When several lifecycle plugins are registered, the last one in list order is used;
            // if none is found, last stays null and the next line throws.
            if (p instanceof com.alibaba.cloudmeeting.h5.H5PageLifeCyclePlugin) last = p;
        }
        java.lang.reflect.Field h = last.getClass().getDeclaredField("mH5LoginHandler");
        h.setAccessible(true);
        Object handler = h.get(last);
        java.lang.reflect.Field m = handler.getClass().getDeclaredField("mLoginManager");
        m.setAccessible(true);
        // The handler now uses the current ThanosLoginManager instance, so the SSO callback stores
        // its result where LoginStorage in the test reads it.
        m.set(handler, com.alibaba.cloudmeeting.login.ThanosLoginManager.getInstance());
    }

    @Test
    public void companyCodeSignsInThroughTheSsoPage() throws Exception {
        // Must run before the H5 page handles the callback, or the sign-in would go to the old
        // login manager.
        pointLoginHandlerAtThisProcess();
        Intent route = BundlePlatform.getBundleContext().getRouterIntent(RuntimeEnvironment.getApplication(), "login");
        assertEquals(LoginEntryActivity.class.getName(), route.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<LoginEntryActivity> controller = Robolectric.buildActivity(LoginEntryActivity.class, route).setup();
        LoginEntryActivity entry = controller.get();
        String code = server.store().defaultTenant().code;
        ((EditText) entry.findViewById(R.id.tenantId)).setText(code);
        entry.findViewById(R.id.btnLogin).performClick();

        // The login click opens the H5 page asynchronously, so this waits for its intent rather
        // than reading the queue once.
        Intent h5 = waitStarted(H5Activity.class.getName());
        H5PageImpl page = Robolectric.buildActivity(H5Activity.class, h5).setup().get().getPage();
        String otp = server.lastRequest("/uem/instance/getByUniqueCode").field("otpCode");
        // The OTP is the field the app sent when it looked up the company code; it must be exactly
        // six digits, and a failure message shows the value.
        assertTrue(otp, otp.matches("[0-9]{6}"));
        assertEquals(otp, BundlePlatform.getBundleContext().getGlobalService(TokenService.class).getToken());

        // the user signs in on the company's page, which redirects to the callback with the access code
        HttpURLConnection c = (HttpURLConnection) new URL(page.getUrl() + "&account=alice").openConnection();
        // Redirects are turned off so the 302 and its Location header can be read instead of being
        // followed.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String callback = c.getHeaderField("Location");
        // The page is handed the callback URL as if it had navigated there, and the login handler
        // picks up the access code from it.
        page.shouldLoadUrl(callback);

        // Login data is saved on another thread, so it is polled for until stored.
        await(() -> new LoginStorage().getLoginData() != null);
        waitStarted("com.obravex.patternlock.PatternLockAuthActivity");
        LoginData data = new LoginStorage().getLoginData();
        assertEquals("alice", data.user.userName);
        assertEquals(code, server.lastRequest("/auth/login").field("companyCode"));
        // the gateway key handed out by UEM signed the sign-in
        String key = server.lastRequest("/auth/login").header("X-Ca-Key");
        // The sign-in must be signed with a key that differs from the one used for OTP init and
        // that the gateway knows a secret for, that is, the key handed out by UEM.
        assertTrue(key, !key.equals(server.lastRequest("/uem/otp/init").header("X-Ca-Key")) && server.gateway().secretOf(key) != null);
        assertNotNull(new LoginStorage().getApiGateInfo());
        controller.destroy();
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        org.robolectric.android.controller.ActivityController<LoginEntryActivity> controller = Robolectric.buildActivity(LoginEntryActivity.class).setup();
        LoginEntryActivity entry = controller.get();
        // Blocks on the first response of the login token request for this device's utdid, so it
        // has finished before the presenter sends its code.
        Network.getRetrofit("UemControl").create(ILoginApi.class)
                .getLoginTokenData(UTDevice.getUtdid(RuntimeEnvironment.getApplication())).blockingFirst();
        LoginPresenter presenter = new LoginPresenter();
        presenter.attachView(entry);
        // "12345x" contains a letter, so it cannot match the six-digit OTP the server expects.
        presenter.getApiGateInfo(server.store().defaultTenant().code, "12345x");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong or expired OTP code", ShadowToast.getTextOfLatestToast());
        // A refused OTP stores no gateway info, so nothing from the failed attempt can sign later
        // calls.
        assertNull(new LoginStorage().getApiGateInfo());
        controller.destroy();
    }
}
