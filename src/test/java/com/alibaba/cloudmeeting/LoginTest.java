/*
 * Robolectric tests that walk phone login, registration, logout, the guest guide and a code-entry
 * screen through their screens. They use the server, await, newMobile, awaitDeviceKey, logIn and
 * newProcess members inherited from AppTestBase. Each next screen is built from the intent the
 * previous one started, read from Robolectric's started-activity queue. Steps that wait on a
 * server reply go through await. Outcomes are checked in LoginStorage, the server's user store,
 * the user service taken from the bundle context, posted toasts and the last started activity.
 * Several tests call newUserLogsInWithSmsCodeAndNickname as their setup, so that test's flow is
 * shared.
 */
package com.alibaba.cloudmeeting;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.cloudmeeting.login.GuestGuideActivity;
import com.alibaba.cloudmeeting.login.LoginInternalActivity;
import com.alibaba.cloudmeeting.login.RegisterInternalActivity;
import com.alibaba.cloudmeeting.login.ThanosUserServiceImpl;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.bean.LoginData;
import com.alibaba.cloudmeeting.login.normandy.activity.FindPasswdVerify2Activity;
import com.alibaba.cloudmeeting.login.normandy.activity.FindPasswdVerifyActivity;
import com.alibaba.cloudmeeting.login.event.LogoutEvent;
import com.alibaba.cloudmeeting.main.MainActivity;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.meeting.schedule.MeetingJoinActivity;
import com.aliyun.sls.android.sdk.LOGClient;
import com.obravex.common.track.Tracker;
import com.obravex.thanosapiservice.user.IUserService;
import com.ut.mini.UTTracker;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone login against the stand-in server, from the guest guide.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Opens the login screen the way a user does, through the guide's login button. Building it
     * from the started intent carries any extras the guide put on it.
     */
    private LoginInternalActivity openLogin() {
        GuestGuideActivity guide = Robolectric.buildActivity(GuestGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginInternalActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginInternalActivity.class, next).setup().get();
    }

    /**
     * Types the number and taps send. It returns once the server has recorded a code for that
     * number and the button text has changed from its label before the tap.
     */
    private void sendCode(LoginInternalActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(mobile);
        TextView send = login.findViewById(R.id.tv_get_verify_code);
        // The label is captured before the click so the change after the click can be detected.
        String label = send.getText().toString();
        send.performClick();
        // the screen takes the sent code's answer when its countdown starts, clearing the code field
        await(() -> server.lastCode(mobile) != null && !label.contentEquals(send.getText()));
    }

    @Test
    public void newUserLogsInWithSmsCodeAndNickname() throws Exception {
        LoginInternalActivity login = openLogin();
        String mobile = newMobile("138");
        sendCode(login, mobile);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.lastCode(mobile));
        // The login button is clicked only after awaitDeviceKey returns for this screen.
        awaitDeviceKey(login);
        login.findViewById(R.id.btn_do_login).performClick();

        // For a new account, the login shows a nickname dialog tagged "input_name". It only
        // appears after the server answers, so the test waits for it.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("input_name") != null);
        DialogFragment nickname = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("input_name");
        ((EditText) nickname.getView().findViewById(R.id.etUserName)).setText("Ann");
        // The license box inside the dialog is ticked before agreeing.
        nickname.getView().findViewById(R.id.licenseView).<android.widget.CompoundButton>findViewById(R.id.checkBox).setChecked(true);
        // The agree button comes from another module's R class, so it is looked up with that
        // module's id.
        nickname.getView().findViewById(com.obravex.scheduled.R.id.btnAgree).performClick();

        // The login screen finishing marks the end of the flow. The stored login data must then
        // carry the nickname and the account the server created for this number.
        await(login::isFinishing);
        LoginData stored = new LoginStorage().getLoginData();
        assertNotNull(stored);
        assertEquals("Ann", stored.user.nickName);
        assertEquals(stored.account, server.store().findUser(mobile, null, null, null).account);
        assertTrue(ThanosLoginManager.getInstance().isLoginDataValid());
        // and lands on the home route: the tab container
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The app bundle logs the success to the monitor log
        assertTrue(LOGClient.POSTED.stream().anyMatch(r -> "LoginSuccess".equals(r.logGroup.logs.get(0).content.get("MonitorPoint"))));
        // and tells the analytics the account as the user id
        Tracker.trackEvent("Login", "Done", Collections.emptyMap());
        assertEquals(stored.account, UTTracker.HITS.get(UTTracker.HITS.size() - 1).get("_user"));
    }

    /**
     * Drains the application's started-activity queue and returns the last intent, or null if
     * nothing was started. Draining means a later call sees only starts made after this one.
     */
    private static Intent nextStarted() {
        Intent next;
        Intent last = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    /** The login is kept in the security box and a new process's user service reads it back */
    @Test
    public void loginSurvivesARestartAndKeepsANewNickname() throws Exception {
        // Runs the full login test as setup, so this test starts logged in as the new user.
        newUserLogsInWithSmsCodeAndNickname();
        IUserService service = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        service.updateNickname("Annie");

        // After newProcess, a freshly built user service must find the login and the changed
        // nickname through init alone.
        newProcess();
        ThanosUserServiceImpl restarted = new ThanosUserServiceImpl();
        restarted.init();
        assertTrue(restarted.isLogin());
        assertEquals("Annie", restarted.getUserInfo().nickName);
        assertEquals(new LoginStorage().getLoginData().account, restarted.getUserAccount());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheGuestGuide() throws Exception {
        newUserLogsInWithSmsCodeAndNickname();
        // A one-element array lets the event lambda set a flag the test can read.
        final boolean[] loggedOut = new boolean[1];
        BundlePlatform.getBundleContext().registerEventReceiver(LogoutEvent.class, event -> loggedOut[0] = true);

        BundlePlatform.getBundleContext().getGlobalService(IUserService.class).logout();
        // Checked straight after logout() with no await, so the event has arrived by the time
        // logout returns.
        assertTrue(loggedOut[0]);
        assertNull(new LoginStorage().getLoginData());
        assertFalse(BundlePlatform.getBundleContext().getGlobalService(IUserService.class).isLogin());
        // After logout, the last screen started is the guest guide.
        assertEquals(GuestGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Join routes meeting/join; a login closes the guide; a signed-in user goes home */
    @Test
    public void guestGuideRoutesJoinAndClosesOnLogin() throws Exception {
        GuestGuideActivity guide = Robolectric.buildActivity(GuestGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_join_meeting).performClick();
        // The join button routes to the meeting join screen without a login.
        assertEquals(MeetingJoinActivity.class.getName(), nextStarted().getComponent().getClassName());

        newUserLogsInWithSmsCodeAndNickname();
        // Logging in elsewhere finishes the guide that is already open.
        assertTrue(guide.isFinishing());
        // A new guide built while logged in starts the home screen instead of staying.
        Robolectric.buildActivity(GuestGuideActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Phone registration, opened by its Intent */
    @Test
    public void phoneRegistrationCreatesTheUser() throws Exception {
        // The registration screen is built without extras.
        RegisterInternalActivity register = Robolectric.buildActivity(RegisterInternalActivity.class).setup().get();
        String mobile = newMobile("137");
        ((EditText) register.findViewById(R.id.et_phone_number)).setText(mobile);
        register.findViewById(R.id.tv_get_verify_code).performClick();
        // Unlike sendCode, this waits only for the server to record a code, not for the button
        // label to change.
        await(() -> server.lastCode(mobile) != null);
        ((EditText) register.findViewById(R.id.et_verify_code)).setText(server.lastCode(mobile));
        ((EditText) register.findViewById(R.id.et_username)).setText("Bo");
        register.findViewById(R.id.licenseView).<android.widget.CompoundButton>findViewById(R.id.checkBox).setChecked(true);
        awaitDeviceKey(register);
        register.findViewById(R.id.btn_do_register).performClick();

        // Registration is done once login data has been stored; the nickname is then checked on
        // the server side.
        await(() -> new LoginStorage().getLoginData() != null);
        assertEquals("Bo", server.store().findUser(mobile, null, null, null).nickName);
    }

    /** The code screen with the on-screen number pad, opened by its Intent */
    @Test
    public void numberPadTypesTheCodeIntoTheBoxes() {
        // The e-mail extra is the only input the code screen gets here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswdVerify2Activity.class)
                .putExtra(FindPasswdVerifyActivity.EXTRA_EMAIL, "pad@example.com");
        FindPasswdVerify2Activity screen = Robolectric.buildActivity(FindPasswdVerify2Activity.class, intent).setup().get();
        ViewGroup pad = screen.findViewById(R.id.keyboardView);
        // Key 4 fills box one and key 2 fills box two. Del clears box two and key 7 fills it
        // again, leaving box three empty.
        for (String key : new String[]{"4", "2", "Del", "7"}) {
            clickKey(pad, key);
        }
        assertEquals("4", ((TextView) screen.findViewById(R.id.number1)).getText().toString());
        assertEquals("7", ((TextView) screen.findViewById(R.id.number2)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.number3)).getText().toString());
    }

    /**
     * A depth-first search that clicks the first TextView whose text equals the key. performClick
     * returns false when the view has no click listener, and in that case the search goes on to
     * later views. It returns false if no view both matches and handles the click.
     */
    private static boolean clickKey(View view, String key) {
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickKey(((ViewGroup) view).getChildAt(i), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The sent code's answer clears the code field; the send button stays off as the countdown starts */
    @Test
    public void sendCodeStaysOffWhenTheCodeIsSent() throws Exception {
        LoginInternalActivity login = openLogin();
        EditText code = login.findViewById(R.id.et_verify_code);
        // A non-empty code field lets the test see the send reply clear it.
        code.setText("1");
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(newMobile("136"));
        TextView send = login.findViewById(R.id.tv_get_verify_code);
        send.performClick();
        // Waits at most ten seconds of wall-clock time. Each pass sleeps 5 ms, then runs one
        // main-looper task, so a reply arriving from another thread can be handled.
        long end = System.currentTimeMillis() + 10000;
        while (code.length() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, code.length());
        // Once the code field has been cleared, the send button must already be disabled.
        assertFalse(send.isEnabled());
    }

    /** Error path */
    @Test
    public void wrongCodeShowsTheServersError() throws Exception {
        LoginInternalActivity login = openLogin();
        String mobile = newMobile("139");
        sendCode(login, mobile);
        // Chooses a code that cannot match the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        String wrong = server.lastCode(mobile).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(wrong);
        login.findViewById(R.id.btn_do_login).performClick();

        // The error surfaces as a toast. No login data is stored and the screen stays open.
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        assertNull(new LoginStorage().getLoginData());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
