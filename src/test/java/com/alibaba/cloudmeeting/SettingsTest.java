/*
 * Exercises the Mine tab of a logged-in user and the screens it opens, checking what the test
 * server received and what the UI shows. mineTab routes to the tab and keeps its controller in the
 * home field, so a later step can pause and resume that same screen. open clicks a view by its
 * text, asserts which activity the click started and builds that activity. started drains the
 * shadow's queue of started intents, runs the action and returns the final intent it dequeues, so
 * starts from earlier steps never leak into a check. click climbs from the view showing the text
 * to the first clickable ancestor before clicking.
 */
package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.cloudmeeting.login.GuestGuideActivity;
import com.alibaba.cloudmeeting.login.event.LogoutEvent;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;
import com.alibaba.cloudmeeting.main.MainActivity;
import com.alibaba.cloudmeeting.main.fragment.MineProfileFragment;
import com.alibaba.cloudmeeting.profile.EditNicknameActivity;
import com.alibaba.cloudmeeting.profile.MyProfileActivity;
import com.alibaba.cloudmeeting.setting.AboutActivity;
import com.alibaba.cloudmeeting.setting.FeedbackActivity;
import com.alibaba.cloudmeeting.setting.FeedbackCategorySelectActivity;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.alibaba.meeting.settings.MeetingSettingActivity;
import com.alibaba.meeting.settings.MeetingSettingConfig;
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ProfileApi;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and profile, each started from the Mine tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * The tests take their exact search and comparison texts from this context's strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the account from the saved login data and looks up its record in the server's store,
     * so the record shows server-side changes such as a new nickname; it works only while someone
     * is logged in.
     */
    private Store.User ann() {
        return server.store().user(new LoginStorage().getLoginData().account);
    }

    /**
     * Set by mineTab and kept so a test can pause and resume the same home screen after changing
     * data elsewhere.
     */
    private ActivityController<MainActivity> home;

    private MainActivity mineTab() throws Exception {
        // The route must be taken by a bundle, otherwise router returns false and the assertion
        // fails.
        Intent mine = started(() -> assertTrue(BundlePlatform.getBundleContext().router(app, "meeting/mine")));
        home = Robolectric.buildActivity(MainActivity.class, mine).setup();
        ShadowLooper.idleMainLooper();
        return home.get();
    }

    /** Clicks the row showing the text and returns the activity it started, created. */
    private <T extends Activity> T open(Activity from, String text, Class<T> screen) throws Exception {
        // Only the intent that started returns is checked against the expected screen class.
        Intent next = started(() -> click(from, text));
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, and idling lets posted work fill the screen before
        // the test reads it.
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    private static Intent started(Runnable action) {
        // The empty loop drains intents queued by earlier steps, so the intent returned below can
        // only come from the action.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        action.run();
        ShadowLooper.idleMainLooper();
        Intent next, last = null;
        // Drains everything the action queued and keeps the final intent dequeued.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        // An action that starts nothing fails here with a clear message.
        assertNotNull("nothing started", last);
        return last;
    }

    private static void click(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // The click listener may sit on a containing row rather than on the text view itself, so
        // this climbs to the first clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted, such as fragment commits or requests.
        ShadowLooper.idleMainLooper();
    }

    /** The Mine tab shows the user; logout removes this device from the trusted ones */
    @Test
    public void mineTabShowsTheUserAndLogsOut() throws Exception {
        logIn();
        // Read before logout, because the lookup needs the saved login data.
        Store.User user = ann();
        MainActivity home = mineTab();
        assertNotNull(findText(home.getWindow().getDecorView(), "Ann"));
        assertNotNull(findText(home.getWindow().getDecorView(), user.mobile));
        // This user's Mine tab has no password row.
        assertNull(findText(home.getWindow().getDecorView(), app.getString(R.string.setting_item_title_password)));
        List<LogoutEvent> logouts = new ArrayList<>();
        // Every LogoutEvent sent through the bundle is collected so the test can count them.
        BundlePlatform.getBundleContext().registerEventReceiver(LogoutEvent.class, logouts::add);
        click(home, app.getString(R.string.mine_logout));
        // The progress dialog lives in the Mine fragment's child fragment manager, so the test
        // finds that fragment first.
        Fragment mine = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineProfileFragment).findFirst().get();
        // the device-removal answer closes the progress dialog and logs out, once
        await(() -> mine.getChildFragmentManager().findFragmentByTag("progress_dialog") == null && home.isFinishing());
        assertEquals(1, logouts.size());
        int guides = 0;
        // Draining every started intent counts the guest guide starts; exactly one shows that
        // logout opened it once.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            guides += GuestGuideActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, guides);
        // The server's last device-removal request carries the logged-in account.
        assertEquals(user.account, server.lastRequest("/device/deleteTrustDevice").field("account"));
        // Logout clears the saved login data.
        assertNull(new LoginStorage().getLoginData());
    }

    /** Two quick taps on logout, before the dialog is up, show it once and log out */
    @Test
    public void doubleTapOnLogoutShowsOneDialog() throws Exception {
        logIn();
        MainActivity home = mineTab();
        Fragment mine = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineProfileFragment).findFirst().get();
        List<Fragment> shown = new ArrayList<>();
        // Registered before the taps, so every fragment attached to the Mine fragment's child
        // manager is recorded; false leaves out nested children.
        mine.getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                shown.add(f);
            }
        }, false);
        List<LogoutEvent> logouts = new ArrayList<>();
        BundlePlatform.getBundleContext().registerEventReceiver(LogoutEvent.class, logouts::add);
        View logout = findText(home.getWindow().getDecorView(), app.getString(R.string.mine_logout));
        while (!logout.isClickable()) {
            logout = (View) logout.getParent();
        }
        // Both clicks run before the looper idles, so the second tap comes before the first tap's
        // dialog transaction is committed.
        logout.performClick();
        logout.performClick();
        ShadowLooper.idleMainLooper();
        // each tap's unbind request ends in a logout; the second finds the device gone, and the
        // gateway's refusal logs out as well
        await(() -> logouts.size() == 3 && home.isFinishing());
        assertNull(mine.getChildFragmentManager().findFragmentByTag("progress_dialog"));
        // Two taps attached only one fragment, and that fragment is the loading dialog.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof LoadingDialogFragment);
        assertNull(new LoginStorage().getLoginData());
    }

    /** The header opens the profile, whose nickname row opens the editor */
    @Test
    public void headerOpensTheProfileAndItsNicknameRowTheEditor() throws Exception {
        logIn();
        MyProfileActivity profile = open(mineTab(), "Ann", MyProfileActivity.class);
        assertNotNull(findText(profile.getWindow().getDecorView(), ann().mobile));
        open(profile, "Ann", EditNicknameActivity.class);
    }

    /** An empty name is refused; a new one reaches the server and shows on the Mine tab */
    @Test
    public void newNicknameIsSavedAndShownOnTheMineTab() throws Exception {
        logIn();
        // The header text opens the profile, and the same text on the profile opens the editor.
        EditNicknameActivity editor = open(open(mineTab(), "Ann", MyProfileActivity.class), "Ann", EditNicknameActivity.class);
        EditText name = editor.findViewById(R.id.et_name);
        assertEquals("Ann", name.getText().toString());
        // The request count is taken before saving, to show that a refused name sends nothing.
        int before = server.requests().size();
        // A name of only spaces counts as empty: a toast appears and no request is sent.
        name.setText("  ");
        click(editor, app.getString(R.string.save_change));
        assertEquals(app.getString(R.string.nickname_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
        // Surrounding spaces are trimmed before saving, so " Bob " is stored as "Bob".
        name.setText(" Bob ");
        click(editor, app.getString(R.string.save_change));
        await(editor::isFinishing);
        assertEquals("Bob", ann().nickName);
        // Pausing and resuming the kept home screen is followed by a check that the Mine tab shows
        // the new name.
        home.pause().resume();
        assertNotNull(findText(home.get().getWindow().getDecorView(), "Bob"));
    }

    /** A category is picked, the content typed and the feedback reaches the server */
    @Test
    public void feedbackWithACategoryReachesTheServer() throws Exception {
        logIn();
        FeedbackActivity feedback = open(mineTab(), app.getString(R.string.setting_item_title_feekback), FeedbackActivity.class);
        FeedbackCategorySelectActivity categories = open(feedback, app.getString(R.string.setting_feedback_issue_category_tips), FeedbackCategorySelectActivity.class);
        click(categories, app.getString(R.string.feedback_category_issue));
        // Picking a category finishes the selection screen with a result.
        assertTrue(categories.isFinishing());
        Intent picked = shadowOf(categories).getResultIntent();
        // The result of one built activity is not delivered to another on its own, so it is handed
        // to the feedback screen here.
        shadowOf(feedback).receiveResult(categories.getIntent(), shadowOf(categories).getResultCode(), picked);
        assertNotNull(findText(feedback.getWindow().getDecorView(), app.getString(R.string.feedback_category_issue)));

        ((EditText) feedback.findViewById(R.id.editIssue)).setText("Too short");
        click(feedback, app.getString(R.string.setting_feedback_commit));
        assertEquals(app.getString(R.string.setting_feedback_content_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.editIssue)).setText("  The camera takes long to start  ");
        click(feedback, app.getString(R.string.setting_feedback_commit));
        await(feedback::isFinishing);
        List<ProfileApi.Feedback> received = server.profile().feedback();
        // The newest entry in the server's feedback list is this submission.
        ProfileApi.Feedback last = received.get(received.size() - 1);
        assertEquals("The camera takes long to start", last.content);
        // The picked category reaches the server as 1.
        assertEquals(1, last.category);
        assertEquals(ann().account, last.account);
        assertEquals(ann().mobile, last.mobile);
        assertEquals("meetingCn", last.versionType);
        assertEquals(app.getString(R.string.setting_feedback_submit_success_tips), ShadowToast.getTextOfLatestToast());
    }

    /** About shows the version and opens the privacy policy */
    @Test
    public void aboutShowsTheVersionAndOpensThePolicy() throws Exception {
        logIn();
        AboutActivity about = open(mineTab(), app.getString(R.string.setting_item_title_about_app), AboutActivity.class);
        assertNotNull(findText(about.getWindow().getDecorView(), "Version 1.0.5_13086072"));
        H5Activity policy = open(about, app.getString(R.string.settings_privacy_agreement), H5Activity.class);
        assertEquals("https://meeting.example/privacy", policy.getPage().getUrl());
    }

    /** The meeting defaults are stored when switched and shown again on reopening */
    @Test
    public void meetingDefaultsPersistAcrossReopening() throws Exception {
        logIn();
        MainActivity home = mineTab();
        MeetingSettingActivity settings = open(home, app.getString(R.string.meeting_settings_title), MeetingSettingActivity.class);
        // Turns on mute audio and beautify and leaves close camera alone, so reopening should show
        // exactly those two switches on.
        switchOf(settings, com.alibaba.meeting.R.id.configMuteAudio).performClick();
        switchOf(settings, com.alibaba.meeting.R.id.configOpenBeautify).performClick();
        settings.finish();
        // The stored defaults are read straight from MeetingSettingConfig after the screen has
        // finished.
        assertTrue(MeetingSettingConfig.muteAudioDefault(app));
        assertFalse(MeetingSettingConfig.closeCameraDefault(app));
        // Reopening from the same home screen builds a new settings screen that must read the
        // stored values.
        MeetingSettingActivity again = open(home, app.getString(R.string.meeting_settings_title), MeetingSettingActivity.class);
        assertTrue(switchOf(again, com.alibaba.meeting.R.id.configMuteAudio).isChecked());
        assertFalse(switchOf(again, com.alibaba.meeting.R.id.configCloseCamera).isChecked());
        assertTrue(switchOf(again, com.alibaba.meeting.R.id.configOpenBeautify).isChecked());
    }

    /**
     * Each settings row uses a layout with the same configSwitch id, so the switch is found inside
     * the row's view.
     */
    private static CompoundButton switchOf(Activity screen, int row) {
        return screen.findViewById(row).findViewById(com.alibaba.meeting.R.id.configSwitch);
    }
}
