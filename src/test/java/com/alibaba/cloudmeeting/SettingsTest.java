package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.cloudmeeting.login.storage.LoginStorage;
import com.alibaba.cloudmeeting.main.MainActivity;
import com.alibaba.cloudmeeting.profile.EditNicknameActivity;
import com.alibaba.cloudmeeting.profile.MyProfileActivity;
import com.alibaba.footstone.extension.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and profile, each started from the Mine tab of a logged-in user (J40–J45). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private Store.User ann() {
        return server.store().user(new LoginStorage().getLoginData().account);
    }

    private ActivityController<MainActivity> home;

    private MainActivity mineTab() throws Exception {
        Intent mine = started(() -> assertTrue(BundlePlatform.getBundleContext().router(app, "meeting/mine")));
        home = Robolectric.buildActivity(MainActivity.class, mine).setup();
        ShadowLooper.idleMainLooper();
        return home.get();
    }

    /** Clicks the row showing the text and returns the activity it started, created. */
    private <T extends Activity> T open(Activity from, String text, Class<T> screen) throws Exception {
        Intent next = started(() -> click(from, text));
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    private static Intent started(Runnable action) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        action.run();
        ShadowLooper.idleMainLooper();
        Intent next, last = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        assertNotNull("nothing started", last);
        return last;
    }

    private static void click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** J40, J37: the Mine tab shows the user; logout removes this device from the trusted ones */
    @Test
    public void mineTabShowsTheUserAndLogsOut() throws Exception {
        logIn();
        Store.User user = ann();
        MainActivity home = mineTab();
        assertNotNull(find(home.getWindow().getDecorView(), "Ann"));
        assertNotNull(find(home.getWindow().getDecorView(), user.mobile));
        assertNull(find(home.getWindow().getDecorView(), app.getString(R.string.setting_item_title_password)));
        click(home, app.getString(R.string.mine_logout));
        await(() -> server.lastRequest("/device/deleteTrustDevice") != null && home.isFinishing());
        assertEquals(user.account, server.lastRequest("/device/deleteTrustDevice").field("account"));
        assertNull(new LoginStorage().getLoginData());
    }

    /** J40, J41: the header opens the profile, whose nickname row opens the editor */
    @Test
    public void headerOpensTheProfileAndItsNicknameRowTheEditor() throws Exception {
        logIn();
        MyProfileActivity profile = open(mineTab(), "Ann", MyProfileActivity.class);
        assertNotNull(find(profile.getWindow().getDecorView(), ann().mobile));
        open(profile, "Ann", EditNicknameActivity.class);
    }

    /** J42: an empty name is refused; a new one reaches the server and shows on the Mine tab */
    @Test
    public void newNicknameIsSavedAndShownOnTheMineTab() throws Exception {
        logIn();
        EditNicknameActivity editor = open(open(mineTab(), "Ann", MyProfileActivity.class), "Ann", EditNicknameActivity.class);
        EditText name = editor.findViewById(R.id.et_name);
        assertEquals("Ann", name.getText().toString());
        int before = server.requests().size();
        name.setText("  ");
        click(editor, app.getString(R.string.save_change));
        assertEquals(app.getString(R.string.nickname_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
        name.setText(" Bob ");
        click(editor, app.getString(R.string.save_change));
        await(editor::isFinishing);
        assertEquals("Bob", ann().nickName);
        home.pause().resume();
        assertNotNull(find(home.get().getWindow().getDecorView(), "Bob"));
    }
}
