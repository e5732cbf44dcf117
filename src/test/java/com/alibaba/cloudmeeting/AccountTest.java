/*
 * Robolectric tests that drive the e-mail account screens click by click against the test server.
 * openForeignLogin reaches the login screen by its route. next() then takes each activity that a
 * click asked for, so every click that opens a screen must be followed by one next() call, in
 * order. register() and signIn() build up a signed-in user, and the reset tests compare the
 * password the server stores before and after. Every wait goes through the base class's await,
 * because server answers arrive on other threads.
 */
package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.cloudmeeting.login.LoginForeignActivity;
import com.alibaba.cloudmeeting.login.RegisterForeignActivity;
import com.alibaba.cloudmeeting.login.normandy.activity.FindPasswdActivity;
import com.alibaba.cloudmeeting.login.normandy.activity.FindPasswdVerifyActivity;
import com.alibaba.cloudmeeting.login.normandy.activity.ModifyPasswdActivity;
import com.alibaba.cloudmeeting.login.normandy.activity.ResetPasswordActivity;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;
import com.alibaba.cloudmeeting.main.MainActivity;
import com.alibaba.footstone.extension.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * E-mail accounts: registration, password login, forgotten and changed passwords, reached through
 * their routes from the app bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * A random number in 0..999999 gives each test its own address to register.
     */
    private static String email() {
        return "user" + (int) (Math.random() * 1000000) + "@example.com";
    }

    /** Starts the activity the last one asked for, as the system would. */
    private static <T extends Activity> T next(Class<T> expected) throws Exception {
        // Peek only waits and leaves the start queued; getNextStartedActivity then takes it off,
        // so the same start is never handed out twice.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, as when it is shown.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LoginForeignActivity openForeignLogin() throws Exception {
        BundlePlatform.getBundleContext().router(RuntimeEnvironment.getApplication(), "login/foreign");
        return next(LoginForeignActivity.class);
    }

    /**
     * The login screen stays open under the register screen, so signIn can go on typing into it
     * afterwards. The method returns the password as the server stores it.
     */
    private String register(LoginForeignActivity login, String email) throws Exception {
        login.findViewById(R.id.tv_register_action).performClick();
        RegisterForeignActivity register = next(RegisterForeignActivity.class);
        type(register, R.id.et_email, email);
        register.findViewById(R.id.tv_send_captcha).performClick();
        // The captcha is sent in the background, so the code read from the server exists only
        // after this wait.
        await(() -> server.lastCode(email) != null);
        type(register, R.id.et_captcha, server.lastCode(email));
        type(register, R.id.et_username, "Cy");
        type(register, R.id.et_password, "secret123");
        // The licence check box sits inside licenseView and must be ticked before the register
        // button is clicked.
        register.findViewById(R.id.licenseView).<android.widget.CompoundButton>findViewById(R.id.checkBox).setChecked(true);
        // The device key is sent along with the sign-up, so the click has to wait until it exists.
        awaitDeviceKey(register);
        register.findViewById(R.id.btn_do_register).performClick();
        // The user is looked up by e-mail alone, the other arguments being null.
        await(() -> server.store().findUser(null, email, null, null) != null);
        return server.store().findUser(null, email, null, null).password;
    }

    private String signIn() throws Exception {
        LoginForeignActivity login = openForeignLogin();
        String email = email();
        assertNotNull(register(login, email));

        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret123");
        awaitDeviceKey(login);
        login.findViewById(R.id.btn_do_login).performClick();
        // Login data is saved once the server has answered, and the account it holds must match
        // the server's record for that address.
        await(() -> new LoginStorage().getLoginData() != null);
        assertEquals(server.store().findUser(null, email, null, null).account, new LoginStorage().getLoginData().account);
        // After a successful login the next started screen must be the home activity.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        return email;
    }

    @Test
    public void emailRegistrationThenPasswordLoginReachesHome() throws Exception {
        signIn();
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        LoginForeignActivity login = openForeignLogin();
        String email = email();
        // The stored password returned here is the value the reset must replace.
        String before = register(login, email);

        login.findViewById(R.id.tv_find_password).performClick();
        FindPasswdActivity find = next(FindPasswdActivity.class);
        type(find, R.id.et_email, email);
        find.findViewById(R.id.btn_do_next).performClick();
        resetWithCode(next(FindPasswdVerifyActivity.class), email);
        Store.User user = server.store().findUser(null, email, null, null);
        // Passes once the stored password differs from the one saved at registration.
        await(() -> !before.equals(user.password));
        assertNotEquals(before, user.password);
    }

    /** The signed-in user's address gets the code */
    @Test
    public void changePasswordRouteSendsACodeAndResets() throws Exception {
        String email = signIn();
        String before = server.store().findUser(null, email, null, null).password;

        // The route is opened while the user from signIn() is still logged in.
        BundlePlatform.getBundleContext().router(RuntimeEnvironment.getApplication(), "login/modifyPassword");
        ModifyPasswdActivity modify = next(ModifyPasswdActivity.class);
        modify.findViewById(R.id.btn_do_next).performClick();
        resetWithCode(next(FindPasswdVerifyActivity.class), email);
        Store.User user = server.store().findUser(null, email, null, null);
        await(() -> !before.equals(user.password));
    }

    private void resetWithCode(FindPasswdVerifyActivity verify, String email) throws Exception {
        // The reset code goes to the same address.
        await(() -> server.lastCode(email) != null);
        type(verify, R.id.et_verify_code, server.lastCode(email));
        verify.findViewById(R.id.btn_do_next).performClick();
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        // A password different from "secret123" is used, so the stored value has to change.
        type(reset, R.id.et_password, "another456");
        reset.findViewById(R.id.btn_do_next).performClick();
    }
}
