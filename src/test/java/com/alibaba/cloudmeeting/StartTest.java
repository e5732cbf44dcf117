/*
 * Robolectric tests check what the application built from the manifest has set up by the time a
 * test runs. They cover the version name, the push notification channel, monitor events sent to
 * the log client, and each library the init chain configures. They also cover the module loader's
 * events, global services and router, and the launcher's privacy consent dialog. Most checks read
 * static recorders such as LOGClient.POSTED, TLog.LOGS and SimpleApmInitiator.CONFIG, which
 * start-up has already filled. Work on background threads is waited for with await from
 * AppTestBase.
 */
package com.alibaba.cloudmeeting;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmeeting.login.GuestGuideActivity;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.BundleContext;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.obravex.apiservice.push.PushService;
import com.obravex.baseutil.Platform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.network.Network;
import com.obravex.push.PushServiceImpl;
import com.obravex.security.SecurityBox;
import com.taobao.accs.ACCSClient;
import com.taobao.monitor.adapter.SimpleApmInitiator;
import com.taobao.tao.log.TLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.app.DialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: MyApplication from the manifest, its init chain, the module loader and the
 * launcher with its privacy consent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * The application instance Robolectric created from the manifest; every test reads system
     * services, strings and preferences through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartSetsUpPlatformChannelAndMonitorLog() throws Exception {
        // If this fails, the manifest's application class was not used, and the init checks below
        // would be testing a program that never started.
        assertTrue(app instanceof MyApplication);
        assertEquals("1.0.5_13086072", Platform.getVersionName());
        // getNotificationChannel returns null when no channel has this id, so a missing channel
        // fails on the next line with a NullPointerException rather than a failed assertion.
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("thanos_notification");
        assertEquals(app.getString(R.string.app_push_channel_name), channel.getName().toString());

        // POSTED is read by index: with 3 earlier posts, this event's request is at index 3. No
        // await is used, so logEvent must have posted before it returns.
        int before = LOGClient.POSTED.size();
        MonitorLogger.logEvent("StartTest", "opened");
        PostLogRequest posted = LOGClient.POSTED.get(before);
        assertEquals("cloud-uem-biz-data", posted.project);
        assertEquals("cloudmeeting-client", posted.logStore);
        // The event name, the second argument to logEvent, is stored under the MonitorPoint key of
        // the group's first log.
        assertEquals("opened", posted.logGroup.logs.get(0).content.get("MonitorPoint"));
    }

    @Test
    public void initChainSetsUpEachLibrary() throws Exception {
        // APM gets the device, key and version
        assertEquals("1.0.5_13086072", SimpleApmInitiator.CONFIG.get("appVersion"));
        // The APM online key must be the key store's first entry, index 0, and not any other key
        // it holds.
        assertEquals(SecurityBox.getInstance().getKeyStore().getAppKeyAt(0), SimpleApmInitiator.CONFIG.get("onlineAppKey"));
        assertNotNull(SimpleApmInitiator.CONFIG.get("deviceId"));
        // The security box stores values
        assertTrue(SecurityBox.getInstance().getStorage().putString("start", "kept"));
        // putString returns true on success, and reading the value back under the same key checks
        // that it round-trips.
        assertEquals("kept", SecurityBox.getInstance().getStorage().getString("start"));
        // The ACCS channel of tag "default" is up
        assertNotNull(ACCSClient.getAccsClient("default"));
        // The log printer writes to TLog
        Logger.info("start", "StartTest", "to tlog");
        // TLog.LOGS keeps one String array per call with the newest at the end; index 3 holds the
        // message, the third argument to Logger.info.
        String[] last = TLog.LOGS.get(TLog.LOGS.size() - 1);
        assertEquals("to tlog", last[3]);
        // Networks "Meeting" and "Auth" are registered
        assertNotNull(Network.getRetrofit("Meeting"));
        // Retrofit instances are looked up by their exact registered name.
        assertNotNull(Network.getRetrofit("Auth"));
        // The push service is registered globally and its device registered with Agoo
        PushService push = BundlePlatform.getBundleContext().getGlobalService(PushService.class);
        // The global service is looked up by interface, and instanceof checks which implementation
        // start-up registered.
        assertTrue(push instanceof PushServiceImpl);
        // registration runs on the AsyncTask pool
        await(() -> org.android.agoo.common.Config.g(app) != null);
    }

    @Test
    public void moduleLoaderRunsBundlesFromConfig() {
        BundleContext context = BundlePlatform.getBundleContext();
        final String[] received = new String[1];
        // A one-element array lets the lambda record the text. The assertion right after sendEvent
        // has no wait, so it relies on delivery for thread mode 0 having finished by then.
        context.registerEventReceiver(TestEvent.class, event -> received[0] = event.text);
        context.sendEvent(new TestEvent("hello"));
        assertEquals("hello", received[0]);

        // A String registered under CharSequence is returned by the same class key.
        context.registerGlobalService(CharSequence.class, "service");
        assertEquals("service", context.getGlobalService(CharSequence.class));
        // router returns false when no bundle maps the route.
        assertFalse(context.router(app, "no/such/route"));
        // a route from the app bundle's router config
        Intent login = context.getRouterIntent(app, "login/internal?from=test");
        // Query parameters become intent extras: from=test gives the extra "from" with the value
        // "test".
        assertEquals("com.alibaba.cloudmeeting.login.LoginInternalActivity", login.getComponent().getClassName());
        assertEquals("test", login.getStringExtra("from"));
    }

    @Test
    public void firstStartAsksConsentAndAgreeOpensGuestGuide() {
        ActivityController<StartUpActivity> controller = Robolectric.buildActivity(StartUpActivity.class).setup();
        StartUpActivity activity = controller.get();
        // Runs tasks posted to the main looper so the consent dialog is attached; before that,
        // findFragmentByTag could return null.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacyAgree");
        // Not cancelable: back or an outside tap cannot dismiss it, so the user must choose one of
        // the two buttons.
        assertFalse(dialog.isCancelable());
        TextView content = dialog.getView().findViewById(R.id.privacyContent1);
        assertTrue(content.getText().toString().contains("Privacy Policy"));

        dialog.getView().findViewById(R.id.btnAgree).performClick();
        // Agreeing finishes the launcher, starts the guest guide and persists consent, all checked
        // below.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(StartUpActivity.isPrivacyAgreed(activity));

        // a later start goes straight to the guest guide
        StartUpActivity again = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // Consent stored by the first run makes this second launcher skip the dialog, finish at
        // once and go to the guest guide.
        assertTrue(again.isFinishing());
        assertEquals(GuestGuideActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeFinishesWithoutConsent() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacyAgree");
        dialog.getView().findViewById(R.id.btnDisAgree).performClick();
        assertTrue(activity.isFinishing());
        // A null next intent means disagreeing started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(StartUpActivity.isPrivacyAgreed(activity));
    }

    @Test
    public void guestGuideShowsItsTwoButtons() {
        GuestGuideActivity activity = Robolectric.buildActivity(GuestGuideActivity.class).setup().get();
        View join = activity.findViewById(R.id.btn_join_meeting);
        View login = activity.findViewById(R.id.btn_login);
        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(join.isShown() && login.isShown());
        assertEquals(app.getString(R.string.guest_join_meeting), ((TextView) join).getText().toString());
    }

    /**
     * A minimal event for the module loader test, carrying one text value.
     */
    static class TestEvent implements com.alibaba.footstone.framework.Event {
        final String text;

        TestEvent(String text) {
            this.text = text;
        }

        @Override
        public int getThreadMode() {
            // Thread mode 0 is the mode the module loader test sends with and then asserts on
            // without waiting.
            return 0;
        }
    }
}
