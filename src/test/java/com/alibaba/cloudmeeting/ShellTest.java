/*
 * Checks the app shell under Robolectric: routes resolved by the bundle router, the home container
 * and its tabs, external links through RouterActivity, the upgrade dialog, push channels, a few
 * presenters and the feature manager. Before each test, a catch-all RouterBus is registered to
 * record routes that no bundle handles, and any parked external link is cleared so no test
 * inherits one. After each test, any release published on the test server is withdrawn. routed
 * asserts that the router accepted a route and returns the intent it started; tests build that
 * intent into the real screen when they need its state. Downloads and server replies are awaited
 * by condition rather than by a single idle.
 */
package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.cloudmeeting.appbase.feature.ActionFeature;
import com.alibaba.cloudmeeting.appbase.feature.FeatureActionEvent;
import com.alibaba.cloudmeeting.appbase.feature.FeatureManager;
import com.alibaba.cloudmeeting.login.GuestGuideActivity;
import com.alibaba.cloudmeeting.login.LoginInternalActivity;
import com.alibaba.cloudmeeting.login.event.LogoutEvent;
import com.alibaba.cloudmeeting.login.storage.LoginStorage;
import com.alibaba.cloudmeeting.main.MainActivity;
import com.alibaba.cloudmeeting.main.presenter.CacheMsgHandlePresenter;
import com.alibaba.cloudmeeting.main.presenter.DeviceManagePresenter;
import com.alibaba.cloudmeeting.main.presenter.IDevicemanageView;
import com.alibaba.cloudmeeting.router.AppRouterServiceImpl;
import com.alibaba.cloudmeeting.router.OutRouterHelper;
import com.alibaba.cloudmeeting.router.RouterActivity;
import com.alibaba.cloudmeeting.upgrade.ThanosUpgradeServiceImpl;
import com.alibaba.cloudmeeting.utils.IServerTimeApi;
import com.alibaba.cloudmeeting.utils.ServerTimeData;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.RouterBus;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.alibaba.meeting.schedule.MeetingJoinActivity;
import com.obravex.api.IRouterService;
import com.obravex.apiservice.home.QuitAppEvent;
import com.obravex.apiservice.push.PushActionEvent;
import com.obravex.apiservice.push.PushMessageEvent;
import com.obravex.baseutil.Platform;
import com.obravex.network.Network;
import com.obravex.push.CommonACCSPushService;
import com.obravex.push.PushIntentService;
import com.obravex.thanosapiservice.push.AliyunPushEventData;
import com.obravex.thanosapiservice.upgrade.IThanosUpgradeService;
import com.obravex.uikit.widget.TabLayout;

import org.junit.After;
import org.junit.Before;
import com.obravex.uikit.widget.fragmentdialog.ProgressBarDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell: the app bundle's routes, the home container with its tabs, the external link
 * entry, the upgrade check and the device push.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Routes, events and global services are all reached through this bundle context.
     */
    private final BundleContext bundle = BundlePlatform.getBundleContext();
    /** Routes no bundle answers, as they reach the end of the router chain. */
    private final List<String> unanswered = new ArrayList<>();
    /**
     * Holds the parameters of the latest unanswered route only; it is cleared on every call.
     */
    private final Map<String, String> lastParams = new HashMap<>();

    @Before
    public void catchUnansweredRoutes() {
        // A link parked by an earlier test would otherwise be replayed when a home screen opens.
        OutRouterHelper.getInstance().setPendingIntent(null);
        // Returning null starts nothing. In configRoutesOpenTheirScreens only the unmapped route
        // reaches this bus, so the bundles' own buses are asked before this one with priority
        // -100.
        bundle.registerRouterBus(new RouterBus() {
            @Override
            public Intent process(Context context, Uri uri, String uriString, Map<String, String> param, int requestCode) {
                unanswered.add(uriString);
                lastParams.clear();
                lastParams.putAll(param);
                return null;
            }

            @Override
            public int getPriority() {
                return -100;
            }
        });
    }

    @After
    public void noRelease() {
        // Withdraws any release that publish put on the server, so the next test's upgrade check
        // finds none.
        server.app().withdraw();
    }

    private Intent routed(String route) {
        // router returns false when nothing takes the route; the started intent is then read from
        // the shadow's queue.
        assertTrue(bundle.router(app, route));
        return lastStarted();
    }

    /**
     * Drains the application's queue and keeps the final intent dequeued; it returns null when
     * nothing was started.
     */
    private Intent lastStarted() {
        Intent next, last = null;
        while ((next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private static String startedClass(Activity activity) {
        // Reads the activity's own shadow, for screens that start another and finish during setup.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private MainActivity openHome(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Null when no fragment has the tag, which the await conditions rely on.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The app bundle's global services */
    @Test
    public void appBundleRegistersItsServices() {
        assertTrue(bundle.getGlobalService(IRouterService.class) instanceof AppRouterServiceImpl);
        assertTrue(bundle.getGlobalService(IThanosUpgradeService.class) instanceof ThanosUpgradeServiceImpl);
    }

    @Test
    public void homeRouteOpensTheMeetingTabContainer() {
        Intent home = routed("home");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home route opens the meeting container, and CLEAR_TOP brings an existing home to the
        // front instead of stacking another.
        assertEquals("meeting", home.getStringExtra("containerScheme"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void privacyRoutesOpenTheirPagesInTheWebContainer() {
        Intent policy = routed("privacy/policy");
        assertEquals(H5Activity.class.getName(), policy.getComponent().getClassName());
        H5Activity page = Robolectric.buildActivity(H5Activity.class, policy).setup().get();
        assertEquals("https://meeting.example/privacy", page.getPage().getUrl());
        Intent terms = routed("privacy/terms");
        assertEquals("https://meeting.example/protocol", Robolectric.buildActivity(H5Activity.class, terms).setup().get().getPage().getUrl());
    }

    @Test
    public void loginEnterRoutesToTheInternalLogin() {
        assertEquals(LoginInternalActivity.class.getName(), routed("login/enter").getComponent().getClassName());
    }

    /** Each route the code calls opens the screen the bundles map it to; chooseUser has none */
    @Test
    public void configRoutesOpenTheirScreens() {
        // Each pair is a route and the class name of the screen it must start; the route is also
        // the assertion message.
        String[][] routes = {
                {"login/modifyPassword", "com.alibaba.cloudmeeting.login.normandy.activity.ModifyPasswdActivity"},
                {"profile/mine", "com.alibaba.cloudmeeting.profile.MyProfileActivity"},
                {"login/modifyNick", "com.alibaba.cloudmeeting.profile.EditNicknameActivity"},
                {"meeting/join?code=123456789&password=", "com.alibaba.meeting.schedule.MeetingJoinActivity"},
                {"meeting/schedule", "com.alibaba.meeting.schedule.MeetingScheduleOrModifyActivity"},
                {"meeting/info", "com.alibaba.meeting.schedule.MeetingInfoActivity"},
                {"meeting/config", "com.alibaba.meeting.settings.MeetingSettingActivity"},
                {"live/index", "com.obravex.scheduled.home.CloudLiveActivity"},
                {"live/create", "com.obravex.scheduled.schedule.LiveScheduleOrModifyActivity"},
                {"live/instant", "com.alibaba.live.anchor.create.LiveCreateActivity"},
                {"live/detail", "com.obravex.scheduled.schedule.LiveInfoActivity"},
                {"live/scheduleSuccess", "com.obravex.scheduled.schedule.LiveScheduleSuccessActivity"},
                {"live/anchor", "com.alibaba.live.anchor.extra.LiveAnchorLoadingActivity"},
                {"live/audience", "com.alibaba.cloudmeeting.live.audience.activity.CloudLiveDetailActivity"},
        };
        for (String[] route : routes) {
            assertEquals(route[0], route[1], routed(route[0]).getComponent().getClassName());
        }
        // None of the mapped routes fell through to the catch-all bus.
        assertTrue(unanswered.isEmpty());
        // chooseUser has no mapping and reaches the catch-all bus; the return value is not
        // checked.
        bundle.router(app, "chooseUser");
        assertEquals(Collections.singletonList("chooseUser"), unanswered);
    }

    /** A tab scheme routes to the container with that tab */
    @Test
    public void tabSchemeRouteSelectsItsTab() throws Exception {
        Intent calendar = routed("meeting/calendar");
        assertEquals(MainActivity.class.getName(), calendar.getComponent().getClassName());
        // The whole route travels as the tabScheme extra.
        assertEquals("meeting/calendar", calendar.getStringExtra("tabScheme"));
        logIn();
        MainActivity home = openHome(calendar);
        // The calendar tab is page index 1; the login comes first because a logged-out home
        // redirects.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** Consent and login guard */
    @Test
    public void homeWithoutConsentOrLoginRedirects() {
        // Without consent, home finishes and starts the start-up screen; after agree, a missing
        // login sends it to the guest guide instead.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(StartUpActivity.class.getName(), startedClass(home));
        agree();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(GuestGuideActivity.class.getName(), startedClass(again));
    }

    /** Three tabs from the tab setting; quit and logout events close it; double back */
    @Test
    public void homeShowsThreeTabsAndClosesOnQuitOrLogout() throws Exception {
        logIn();
        MainActivity home = openHome(routed("home"));
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        // A single back press keeps home open; the second press finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Each later home is built anew because the previous one has finished.
        MainActivity second = openHome(routed("home"));
        bundle.sendEvent(new QuitAppEvent());
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        MainActivity third = openHome(routed("home"));
        bundle.sendEvent(new LogoutEvent());
        ShadowLooper.idleMainLooper();
        assertTrue(third.isFinishing());
    }

    /** A link parked through the router service is replayed by onNewIntent */
    @Test
    public void homeReplaysAParkedLinkOnNewIntent() throws Exception {
        logIn();
        // The controller is kept so that a new intent can be delivered to the same activity.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, routed("home")).setup();
        // A link parked through the global router service is replayed when home gets a new intent,
        // after which nothing is pending.
        bundle.getGlobalService(IRouterService.class).addPendingIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alicloudmeeting://meeting/join?code=765432")));
        home.newIntent(new Intent());
        Intent join = lastStarted();
        assertEquals(MeetingJoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("765432", join.getStringExtra("code"));
        assertFalse(OutRouterHelper.getInstance().hasPendingRoute());
    }

    /** The external link, before consent, before login, and logged in */
    @Test
    public void externalLinkIsParkedUntilConsentAndLoginThenRouted() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("alicloudmeeting://meeting/join?code=123456"));
        // The view intent for the custom scheme resolves to RouterActivity through the manifest.
        assertEquals(RouterActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        RouterActivity entry = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        assertTrue(entry.isFinishing());
        // Before consent, the entry finishes, opens start-up and keeps the link pending.
        assertEquals(StartUpActivity.class.getName(), startedClass(entry));
        assertTrue(OutRouterHelper.getInstance().hasPendingRoute());

        // a route that needs a login: parked, and the login opens
        agree();
        // Clears the first link so that the pending check below can only come from the second one.
        OutRouterHelper.getInstance().setPendingIntent(null);
        Intent info = new Intent(Intent.ACTION_VIEW, Uri.parse("alicloudmeeting://meeting/info?meetingId=9"));
        assertTrue(Robolectric.buildActivity(RouterActivity.class, info).setup().get().isFinishing());
        // With consent but no login, the link opens the guest guide and stays parked.
        assertEquals(GuestGuideActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(OutRouterHelper.getInstance().hasPendingRoute());
    }

    /** A logged-in user's link routes home, then the link itself */
    @Test
    public void externalLinkOfALoggedInUserRoutesHomeThenTheLink() throws Exception {
        logIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("alicloudmeeting://meeting/join?code=123456"));
        // Cleared here so that only routes reached from this link count.
        unanswered.clear();
        // The password extra is set on the link intent and must reach the join screen next to the
        // query's code.
        Robolectric.buildActivity(RouterActivity.class, link.putExtra("password", "42")).setup();
        List<String> started = new ArrayList<>();
        Intent next, join = null;
        while ((next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
            // the most recent comes first
            started.add(0, next.getComponent().getClassName());
            // join keeps the first intent dequeued, the most recent start, which the order check
            // shows is the join screen.
            join = join == null ? next : join;
        }
        // Home was started before the join screen, and both came from the one link.
        assertEquals(Arrays.asList(MainActivity.class.getName(), MeetingJoinActivity.class.getName()), started);
        assertTrue(unanswered.isEmpty());
        assertEquals("123456", join.getStringExtra("code"));
        assertEquals("42", join.getStringExtra("password"));
        // The join screen is told that the route came from an outside app.
        assertEquals("outerApp", join.getStringExtra("appRouterSource"));
    }

    private void publish(boolean force) {
        // 48 * 1024 = 49152 bytes, each set to 7, published as release 1.0.6 with the given title
        // and notes.
        byte[] apk = new byte[48 * 1024];
        Arrays.fill(apk, (byte) 7);
        server.app().release("1.0.6", force, "New version 1.0.6", "Faster joins", apk);
    }

    /** A forced release has no cancel button, and cancelling it quits */
    @Test
    public void forcedReleaseCancelledQuitsTheApp() throws Exception {
        publish(true);
        logIn();
        MainActivity home = openHome(routed("home"));
        // The dialog appears only after the upgrade check's reply arrives, so the test waits for
        // it.
        await(() -> dialog(home, "update_dialog") != null);
        // A forced release shows no cancel text.
        assertNull(findText(dialog(home, "update_dialog").getDialog().getWindow().getDecorView(), app.getString(R.string.app_upgrade_cancel)));
        // Cancelling the dialog itself, as a back press would, finishes home.
        dialog(home, "update_dialog").getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    /** A newer release downloads with a progress dialog and opens the installer */
    @Test
    public void newerReleaseDownloadsAndOpensTheInstaller() throws Exception {
        publish(false);
        logIn();
        MainActivity home = openHome(routed("home"));
        await(() -> dialog(home, "update_dialog") != null);
        View window = dialog(home, "update_dialog").getDialog().getWindow().getDecorView();
        assertNotNull(findText(window, app.getString(R.string.app_upgrade_cancel)));
        List<String> shown = new ArrayList<>();
        // Registered before the upgrade click so the downloading dialog's start is seen even if it
        // closes soon after.
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof ProgressBarDialogFragment) {
                    shown.add(f.getTag());
                }
            }
        }, false);
        findText(window, app.getString(R.string.app_upgrade)).performClick();
        await(() -> shown.contains("downloading_dialog"));
        Intent[] install = new Intent[1];
        // Polls the started intents until a view intent appears; other intents drained along the
        // way are dropped.
        await(() -> {
            Intent next = lastStarted();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        // The installer intent carries the package-archive type and a content URI from the app's
        // file provider.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.alibaba.cloudmeeting.fileprovider", install[0].getData().getScheme() + "://" + install[0].getData().getAuthority());
    }

    /** The Mine tab's check without a newer release says so */
    @Test
    public void mineTabCheckWithoutNewerReleaseSaysLatest() throws Exception {
        logIn();
        MainActivity home = openHome(routed("meeting/mine"));
        int before = server.requests().size();
        View row = findText(home.getWindow().getDecorView(), app.getString(R.string.settings_check_update));
        // Climbs from the text to the clickable row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        await(() -> app.getString(R.string.setting_checkupdate_no_update).equals(ShadowToast.getTextOfLatestToast()));
        // Only requests made after the click are searched for the upgrade check.
        assertTrue(server.requests().subList(before, server.requests().size()).stream().anyMatch(c -> c.path.equals("/appModule/checkUpgradeRelease")));
    }

    /** A device-deleted message shows the dialog and OK logs out */
    @Test
    public void deviceDeletedPushShowsDialogAndLogsOut() throws Exception {
        logIn();
        MainActivity home = openHome(routed("home"));
        Map<String, String> extras = new HashMap<>();
        // The bizMsgType DELETE_DEVICE selects the device-removed handling.
        extras.put("bizMsgType", "DELETE_DEVICE");
        bundle.sendEvent(new AliyunPushEventData(extras, true, "Device removed", "This device was removed from your account"));
        // The confirm dialog is shown on whatever activity is on top, not necessarily on home.
        await(() -> dialog(Platform.getTopActivity(), "confirm_dialog") != null);
        View window = dialog(Platform.getTopActivity(), "confirm_dialog").getDialog().getWindow().getDecorView();
        assertNotNull(findText(window, "This device was removed from your account"));
        findText(window, app.getString(R.string.common_ok)).performClick();
        // OK finishes home, and the saved login data is then expected to be gone.
        await(home::isFinishing);
        assertNull(new LoginStorage().getLoginData());
    }

    /** The channels' messages reach the app as push events, which nothing turns into AliyunPushEventData */
    @Test
    public void pushChannelsTurnMessagesIntoPushEvents() throws Exception {
        List<Object> events = new ArrayList<>();
        bundle.registerEventReceiver(PushMessageEvent.class, events::add);
        bundle.registerEventReceiver(PushActionEvent.class, events::add);
        bundle.registerEventReceiver(AliyunPushEventData.class, events::add);
        Intent agoo = new Intent(app, PushIntentService.class).putExtra("body", "{\"bizMsgType\":\"FROZEN_DEVICE\"}").putExtra("type", "3");
        // startCommand(0, 1) delivers the intent carrying a JSON body and type "3" to the push
        // intent service.
        Robolectric.buildService(PushIntentService.class, agoo).create().startCommand(0, 1);
        // Waits for exactly one event from the first channel before feeding the second.
        await(() -> events.size() == 1);
        CommonACCSPushService accs = Robolectric.buildService(CommonACCSPushService.class).create().get();
        // The second channel receives its payload as UTF-8 JSON bytes.
        accs.onData("cloudmeeting", "user", "d1", "{\"type\":\"FROZEN_DEVICE\",\"data\":\"{}\"}".getBytes(StandardCharsets.UTF_8), null);
        await(() -> events.size() == 2);
        // The first channel yields a PushMessageEvent and the second a PushActionEvent.
        assertTrue(events.get(0) instanceof PushMessageEvent && events.get(1) instanceof PushActionEvent);
    }

    /** The device list request goes to the server; its failure reaches the view */
    @Test
    public void deviceManagePresenterAsksTheServer() throws Exception {
        logIn();
        boolean[] failed = new boolean[1];
        DeviceManagePresenter presenter = new DeviceManagePresenter();
        // A dynamic proxy acts as the view and sets the flag when onDeviceListLoadFail is called;
        // other calls leave the flag as it was.
        presenter.onViewAttached((IDevicemanageView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IDevicemanageView.class},
                (proxy, method, args) -> failed[0] |= method.getName().equals("onDeviceListLoadFail")));
        presenter.loadDeviceData();
        await(() -> failed[0]);
        // The failure arrives only after the device-list request has reached the server.
        assertNotNull(server.lastRequest("/device/accountTrustDeviceList"));
    }

    @Test
    public void cachedMessagePresenterAsksTheServer() throws Exception {
        logIn();
        new CacheMsgHandlePresenter().getCacheMsg();
        // Passes once the cached-message request reaches the server.
        await(() -> server.lastRequest("/mobile/message/getCacheMessage") != null);
    }

    /** One feature runs at a time, started by call or event */
    @Test
    public void featureManagerRunsOneFeatureAtATime() {
        List<String> calls = new ArrayList<>();
        ActionFeature a = feature("a", calls), b = feature("b", calls);
        // While a runs, starting b returns false and never calls b's start.
        assertTrue(FeatureManager.startFeature(a, null));
        assertFalse(FeatureManager.startFeature(b, null));
        ShadowLooper.idleMainLooper();
        assertTrue(FeatureManager.stopFeature("a", null));
        // Once a has stopped, the event path starts b.
        bundle.sendEvent(FeatureActionEvent.startFeature(b, null));
        ShadowLooper.idleMainLooper();
        // Exactly three calls, because b's refused start never reached its start method.
        assertEquals(Arrays.asList("start a", "stop a", "start b"), calls);
        assertTrue(FeatureManager.INSTANCE.isFeatureRunning("b"));
        // FeatureManager holds one shared instance, so b is stopped to leave nothing running for
        // later tests.
        FeatureManager.stopFeature("b", null);
    }

    private static ActionFeature feature(String tag, List<String> calls) {
        return new ActionFeature() {
            public String getTag() { return tag; }
            // calls.add always returns true, so start and stop report success.
            public boolean start(Map<String, String> params) { return calls.add("start " + tag); }
            public boolean stop(Map<String, String> params) { return calls.add("stop " + tag); }
        };
    }

    @Test
    public void serverTimeComesFromTheServer() throws Exception {
        long before = System.currentTimeMillis();
        // blockingFirst waits for the first value from the Retrofit call made with the "Auth"
        // client.
        ServerTimeData time = Network.getRetrofit("Auth").create(IServerTimeApi.class).getServerTime().blockingFirst();
        // The server time comes as a string of milliseconds and must not be earlier than the clock
        // reading taken before the call.
        assertTrue(Long.parseLong(time.serverTimeMillis) >= before);
    }
}
