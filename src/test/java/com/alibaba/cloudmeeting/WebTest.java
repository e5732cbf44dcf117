/*
 * Opens a web page through H5Manager and drives its JS bridge under Robolectric. openPage starts
 * the page, takes the intent the application recorded, checks that it targets H5Activity, and
 * builds that activity from the same intent. call sends one bridge action and idles the main
 * looper so that queued work and the callback run before the reply is read. The test checks the
 * page URL, a client-info reply, a shown toast and the error reply for an unknown action.
 */
package com.alibaba.cloudmeeting;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.obravex.h5plugin.H5Manager;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages in the H5 container stand-in, started by the web bundle (WebActivator).
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {

    private H5PageImpl openPage(String url) {
        H5Manager.getInstance().startPage(RuntimeEnvironment.getApplication(), url, "ThanoWebpage", "");
        // getNextStartedActivity removes the oldest recorded start from the shadow's queue, so
        // each openPage call consumes one started activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        // Idling lets work that the activity posted during setup finish before the page is handed
        // to the test.
        ShadowLooper.idleMainLooper();
        return activity.getPage();
    }

    private static JSONObject call(H5PageImpl page, String action, JSONObject params) {
        // A one-element array lets the lambda store the reply, because captured locals must be
        // effectively final; the slot stays null if the callback has not run by the time the
        // looper is idle.
        final JSONObject[] result = new JSONObject[1];
        page.callJsApi(action, params, r -> {
            result[0] = r;
            return true;
        });
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    /** A page opens in a session with the app's plugins */
    @Test
    public void webRouteOpensPageAndBridgeCallsReachPlugins() {
        H5PageImpl page = openPage("https://example.com/page?x=1");
        assertEquals("https://example.com/page?x=1", page.getUrl());

        JSONObject info = call(page, "getClientInfo", new JSONObject());
        assertNotNull(info);
        JSONObject toast = new JSONObject();
        toast.put("text", "hello");
        call(page, "toast", toast);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // String.valueOf makes the check pass whether errorCode is held as a number or as text;
        // the chained get needs a reply to have arrived.
        assertEquals("1", String.valueOf(call(page, "noSuchAction", new JSONObject()).get("errorCode")));
    }
}
