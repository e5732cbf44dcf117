/*
 * Drives the H5 container end to end under Robolectric: each test routes a URL through the bundle
 * router, builds an H5Activity from the newest Intent the application started, and then works
 * through that page's WebView. Bridge actions are fired by reflectively invoking `call` on the
 * WebView's `__nebulaBridge` JavaScript interface, the way page script would. Their answers are
 * read back by parsing the last JavaScript the WebView evaluated. Dialogs, sheets and pickers are
 * found by walking every window's view tree for visible text and clicking the nearest clickable
 * ancestor. Every helper reads the shared `page` field, so `open` must run before `call`, `answer`
 * or any check on the page.
 */
package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.obravex.h5container.trace.H5TraceData;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.obravex.h5plugin.H5Manager;
import com.obravex.imageviewer.MultiImageShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 container started by the web bundle and its plugins' JS bridge actions, called the way a
 * page's script calls them (AlipayJSBridge.call) in a page opened through the router.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PluginTest extends AppTestBase {

    /**
     * Whose started-activity queue `open` and `started` drain, and whose permissions and system
     * services the tests set up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by `open`; `call` and `answer` read its WebView, so a test that has not opened a page
     * cannot use them.
     */
    private H5Activity page;
    /**
     * Makes each callback id unique within a test: the first call gets "cb_1", the second "cb_2",
     * and so on.
     */
    private int calls;

    /**
     * The controller of the most recently opened page; a second `open` overwrites it, which is why
     * the session test copies the first one out.
     */
    private ActivityController<H5Activity> controller;

    /**
     * The router only queues an Intent on the application, so the activity is built here from that
     * Intent, and the looper is idled so work posted during setup has run before the page is
     * returned.
     */
    private H5Activity open(String url) {
        assertTrue(BundlePlatform.getBundleContext().router(app, url));
        controller = Robolectric.buildActivity(H5Activity.class, started()).setup();
        page = controller.get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * Drains the whole queue and keeps the newest entry, so an earlier Intent is not read by a
     * later call; returns null when nothing was started. If A then B were started, it returns B
     * and leaves the queue empty.
     */
    private Intent started() {
        Intent next, last = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    /** The page's script calls the action; returns the callback's id. */
    private String call(String action, String params) throws Exception {
        // The bridge's class is reachable only by reflection, so its `call(String, String,
        // String)` is looked up by declared name and opened with setAccessible.
        Object bridge = shadowOf(page.getPage().getWebView()).getJavascriptInterface("__nebulaBridge");
        Method method = bridge.getClass().getDeclaredMethod("call", String.class, String.class, String.class);
        method.setAccessible(true);
        String id = "cb_" + (++calls);
        method.invoke(bridge, action, params, id);
        // Idling lets the plugin's main-thread handling, and any dialog it posts, finish before
        // the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** What the page's callback got last, if it was the answer to this call. */
    private JSONObject answer(String id) {
        // Idles first so that a callback posted after the action has been evaluated before it is
        // read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(page.getPage().getWebView()).getLastEvaluatedJavascript();
        // Only the single latest evaluated script is examined, so an answer is missed once another
        // script has been evaluated after it. The id is JSON-quoted, so cb_3 appears as "cb_3"
        // with its quotes.
        String head = "window.AlipayJSBridge&&AlipayJSBridge._invokeJS(" + JSON.toJSONString(id) + ",";
        // Cuts off the head and the final character, the closing parenthesis, leaving the JSON
        // argument: `..._invokeJS("cb_1",{"ok":true})` yields {"ok":true}. Yields null when
        // nothing was evaluated or the script answers another id.
        return js != null && js.startsWith(head) ? JSON.parseObject(js.substring(head.length(), js.length() - 1)) : null;
    }

    private JSONObject js(String action, String params) throws Exception {
        return answer(call(action, params));
    }

    /** Views showing the text in any window on the screen. */
    private static View shown(String text) {
        // mViews lists the root view of every window, so dialogs and popups in their own windows
        // are searched, not just the activity's content.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> found = new ArrayList<>();
        for (View root : roots) {
            find(root, text, found);
        }
        // The match found last wins, so when two windows show the same text, the one from the
        // later root is used.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void find(View view, String text, List<View> found) {
        // A view that is not VISIBLE is skipped together with all its children, so a hidden
        // dialog's text is not found.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static void click(String text) {
        View view = shown(text);
        assertNotNull(text, view);
        // The text often sits in a non-clickable child of the row or button that handles the
        // click, so the search climbs to the first clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles so the click's dismissal and any callback it posts have run before the test checks
        // again.
        ShadowLooper.idleMainLooper();
    }

    /** The web bundle starts the container with the app's user agent and JS-API gate. */
    @Test
    public void webBundleStartsTheContainerWithTheAppsSettings() throws Exception {
        open("https://meeting.example/help");
        String ua = page.getPage().getWebView().getSettings().getUserAgentString();
        // The app's marker is expected after two spaces inside the WebView's user agent string.
        assertTrue(ua, ua.contains("  Alimeeting/1.0"));
        assertEquals("true", js("app.config", "{}").getString("success"));
        assertNotNull(js("getClientInfo", "{}").getJSONObject("result"));
    }

    /** Any web route opens the page with the container's parameters and no old cookies. */
    @Test
    public void webRouteOpensThePageWithoutOldCookies() {
        // A cookie is planted before routing so the check below shows that opening the route
        // cleared it.
        CookieManager.getInstance().setCookie("https://meeting.example", "sid=old");
        open("https://meeting.example/help?__nc=systemWeb");
        assertEquals("https://meeting.example/help?__nc=systemWeb", page.getPage().getUrl());
        // The `__nc` query value reaches the page as its bizType parameter, and the page gets the
        // appId checked next.
        assertEquals("systemWeb", page.getPage().getParams().getString("bizType"));
        assertEquals("ThanoWebpage", page.getPage().getParams().getString("appId"));
        assertNull(CookieManager.getInstance().getCookie("https://meeting.example"));
    }

    /** One session per sessionId holds the plugins once, released with its last page. */
    @Test
    public void pagesOfOneSessionShareItsPlugins() throws Exception {
        H5Activity first = open("https://meeting.example/a");
        ActivityController<H5Activity> firstController = controller;
        H5Activity second = open("https://meeting.example/b");
        H5PluginManager plugins = first.getPage().getParent().getPluginManager();
        // Identity comparison: both pages must hold the very same session object, not two equal
        // ones.
        assertTrue(first.getPage().getParent() == second.getPage().getParent());
        for (String action : new String[]{"toast", "alert", "confirm", "showLoading", "hideLoading", "actionSheet",
                "popupMenu", "singleSelect", "datePicker", "showInputView", "enablePullToRefresh", "disablePullToRefresh",
                "stopPullToRefresh", "closeWebview", "getClientInfo", "getNetworkType", "watchShake", "vibrate",
                "getWifiInfo", "getWifiList", "connectWifi", "imageViewer", "h5PageDownloadApk"}) {
            // Each listed action must have at least one registered handler in the shared plugin
            // manager.
            assertFalse(action, plugins.pluginsFor(action).isEmpty());
        }
        // the plugin and the gate, not once per page
        assertEquals(2, plugins.pluginsFor("toast").size());
        // Destroying the first page must leave the session alive, since the second page still uses
        // it.
        firstController.pause().stop().destroy();
        assertTrue(Nebula.getService().getTopSession() != null);
        controller.pause().stop().destroy();
        // Only after the last page is destroyed is there no top session and are the plugins
        // unregistered.
        assertNull(Nebula.getService().getTopSession());
        assertTrue(plugins.pluginsFor("toast").isEmpty());
    }

    @Test
    public void toastAlertConfirmAndLoading() throws Exception {
        open("https://meeting.example/help");
        js("toast", "{\"text\":\"Saved\",\"type\":\"success\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        call("alert", "{\"message\":\"Heads up\",\"button\":\"Got it\"}");
        assertNotNull(shown("Heads up"));
        click("Got it");
        assertNull(shown("Heads up"));

        String confirm = call("confirm", "{\"title\":\"Leave\",\"message\":\"Leave the page?\"}");
        // Until a button is pressed, no callback script answers this id.
        assertNull(answer(confirm));
        click("OK");
        // String.valueOf reads "ok" whatever its JSON type, boolean or string.
        assertEquals("true", String.valueOf(answer(confirm).get("ok")));

        call("showLoading", "{\"text\":\"Please wait\"}");
        assertNotNull(shown("Please wait"));
        call("hideLoading", "{}");
        assertNull(shown("Please wait"));
    }

    @Test
    public void sheetsPickersAndInputAnswerThePage() throws Exception {
        open("https://meeting.example/help");
        String sheet = call("actionSheet", "{\"btns\":[\"Red\",\"Blue\"]}");
        click("Blue");
        // Indexes count from zero, so "Blue", the second button, answers 1.
        assertEquals("1", String.valueOf(answer(sheet).get("index")));

        String select = call("singleSelect", "{\"title\":\"Room\",\"btns\":[\"A\",\"B\",\"C\"]}");
        page.onBackPressed();
        // Back cancels the sheet and answers index 3, one past the last of the three buttons (0 to
        // 2).
        assertEquals("3", String.valueOf(answer(select).get("index")));

        String date = call("datePicker", "{\"mode\":1,\"beginDate\":\"2026-03-04\"}");
        click("Done");
        assertEquals("2026-03-04", answer(date).getString("date"));
        // Mode 7 is not accepted and is answered with errorCode "2".
        assertEquals("2", js("datePicker", "{\"mode\":7}").getString("errorCode"));

        call("popupMenu", "{}");
        page.onBackPressed();
        // Back closes only the popup menu, not the page.
        assertFalse(page.isFinishing());

        String input = call("showInputView", "{\"placeholder\":\"Say something\"}");
        EditText text = page.findViewById(com.obravex.h5plugin.R.id.editText);
        assertEquals("Say something", text.getHint().toString());
        text.setText("hello");
        click("Send");
        assertEquals("hello", answer(input).getString("content"));
    }

    /** A date-time start on the day after minDate but at an earlier hour keeps its own day. */
    @Test
    public void dateTimePickerKeepsAStartBeforeMinDatesHour() throws Exception {
        open("https://meeting.example/help");
        // The start 03-05 08:00 lies after minDate 03-04 10:00 even though 08 is earlier than 10,
        // so the picker must return it unchanged rather than move it to minDate's day.
        String date = call("datePicker", "{\"mode\":2,\"beginDate\":\"2026-03-05 08:00\","
                + "\"minDate\":\"2026-03-04 10:00\",\"maxDate\":\"2026-03-06 12:00\"}");
        click("Done");
        assertEquals("2026-03-05 08:00", answer(date).getString("date"));
    }

    /** Delayed loadings hidden at once never show, the earlier one included. */
    @Test
    public void delayedLoadingHiddenAtOnceNeverShows() throws Exception {
        open("https://meeting.example/help");
        // Both loadings wait 500 ms before showing, and the hide comes before that delay ends.
        call("showLoading", "{\"text\":\"Please wait\",\"delay\":500}");
        Thread.sleep(150); // past the plugin's 100 ms repeat guard, which reads the wall clock
        call("showLoading", "{\"text\":\"Please wait\",\"delay\":500}");
        call("hideLoading", "{}");
        // Advancing the clock one second passes both 500 ms delays, so any pending show would have
        // run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shown("Please wait"));
    }

    @Test
    public void pullToRefreshAndClose() throws Exception {
        open("https://meeting.example/help");
        // The WebView sits directly inside the pull-to-refresh layout, which starts disabled.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getPage().getWebView().getParent();
        assertFalse(refresh.isEnabled());
        call("enablePullToRefresh", "{}");
        assertTrue(refresh.isEnabled());
        // Puts the layout into the refreshing state, as a pull would, so that stopPullToRefresh
        // has something to end.
        refresh.setRefreshing(true);
        call("stopPullToRefresh", "{}");
        assertFalse(refresh.isRefreshing());
        call("disablePullToRefresh", "{}");
        assertFalse(refresh.isEnabled());
        call("closeWebview", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void deviceAndWifi() throws Exception {
        open("https://meeting.example/help");
        JSONObject info = js("getClientInfo", "{}").getJSONObject("result");
        assertEquals("Android", info.getString("os.name"));

        call("vibrate", "{}");
        // The plugin's vibration lasts 400 ms.
        assertEquals(400, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());

        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before watchShake so the plugin finds an accelerometer to register
        // its listener with.
        shadowOf(sensors).addSensor(accelerometer);
        String shake = call("watchShake", "{}");
        // 25 on x alongside gravity's 9.8 on z is the reading the shake watcher is expected to
        // answer.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{25, 0, 9.8f}).build());
        assertNotNull(answer(shake));

        // Location permissions are granted first because the Wi-Fi list is read only with them
        // held.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult office = new ScanResult();
        office.SSID = "office";
        office.BSSID = "aa:bb:cc:dd:ee:ff";
        office.capabilities = "[WPA2-PSK-CCMP][ESS]";
        office.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(office));
        JSONObject list = js("getWifiList", "{}");
        assertEquals("office", list.getJSONArray("wifiList").getJSONObject(0).getString("SSID"));
        // Connecting with only an SSID is answered with errorCode "2".
        assertEquals("2", js("connectWifi", "{\"SSID\":\"office\"}").getString("errorCode"));
    }

    @Test
    public void imageViewerDownloadAndResourceErrors() throws Exception {
        open("https://meeting.example/help");
        // An APK download from the page must be handed to the system as a VIEW intent for the same
        // URL.
        shadowOf(page.getPage().getWebView()).getDownloadListener()
                .onDownloadStart("https://files.example/app.apk", "", "", "application/vnd.android.package-archive", 10);
        ShadowLooper.idleMainLooper();
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://files.example/app.apk", download.getDataString());

        WebView web = page.getPage().getWebView();
        // A failed sub-resource (not main frame) GET answered with 404 must be written into the
        // top trace.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://meeting.example/missing.js"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null));
        H5TraceData trace = H5Manager.getInstance().getTopTraceData();
        // The trace entry has the form ResourceError:status=<code>^targetUrl=<url>, and num404
        // counts such answers.
        assertTrue(trace.stackTrace.contains("ResourceError:status=404^targetUrl=https://meeting.example/missing.js"));
        assertEquals(1, trace.num404);

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // init 1 selects the second of the two images, which the viewer shows as "2/2".
        JSONObject shown = js("imageViewer", "{\"images\":[{\"u\":\"https://files.example/a.png\"},{\"u\":\"https://files.example/b.png\"}],\"init\":1}");
        assertEquals("0", shown.getString("errorCode"));
        Intent viewer = started();
        assertEquals(MultiImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // Robolectric does not launch started activities, so the viewer is built from its Intent
        // here.
        Robolectric.buildActivity(MultiImageShowActivity.class, viewer).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown("2/2"));
        // With no images given, the call is answered with errorCode "2".
        assertEquals("2", js("imageViewer", "{}").getString("errorCode"));
    }
}
