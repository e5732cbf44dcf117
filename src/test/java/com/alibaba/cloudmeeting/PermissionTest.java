/*
 * Drives runtime permission requests end to end under Robolectric. A request through
 * PermissionUtil starts a PermissionCheckActivity; checkScreen builds that screen from the
 * recorded intent, and answer sends back the system's reply from whatever the application shadow
 * grants at that moment. The shared listener stores the granted and denied lists in fields, and
 * the tests assert on those fields once the screen has reported. The rationale tests make the
 * package manager say a rationale is due, then click a button in the dialog found by its tag. The
 * web-page test reaches the same screen through a JS API call and checks the error handed back to
 * the page.
 */
package com.alibaba.cloudmeeting;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.obravex.h5plugin.H5Manager;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.listener.DefaultListener;
import com.obravex.permission.util.PermissionCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions through PermissionUtil (set up by MyApplication's init chain) and its
 * invisible check screen; Robolectric's application shadow grants and denies.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends AppTestBase {

    /**
     * Its shadow records started activities and holds the set of granted permissions that answer
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the listener callback and null until then, so a test must let the screen report
     * before reading these lists.
     */
    private List<PermissonResult> granted;
    private List<PermissonResult> denied;

    /**
     * One listener shared by every test; its rationale message is the text the rationale dialog's
     * message view is expected to show.
     */
    private final DefaultListener listener = new DefaultListener() {
        @Override
        public void onPermissionChecked(List<PermissonResult> grantedPermissions, List<PermissonResult> deniedPermissions) {
            granted = grantedPermissions;
            denied = deniedPermissions;
        }

        @Override
        public String getRationaleMessage() {
            return "The camera shows you in meetings.";
        }
    };

    /** The check screen the request started. */
    private PermissionCheckActivity checkScreen() {
        // getNextStartedActivity consumes the intent it returns, so a second call for the same
        // request would get null.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), next.getComponent().getClassName());
        PermissionCheckActivity screen = Robolectric.buildActivity(PermissionCheckActivity.class, next).setup().get();
        // Idling runs work the screen posted during setup, such as committing the rationale
        // dialog, before the tests look for it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The system's answer to the screen's request, as the application shadow now grants. */
    private void answer(PermissionCheckActivity screen) {
        // Robolectric records a permission request instead of showing a system dialog, and the
        // last recorded request supplies the code and names to answer with.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is whatever the application shadow grants right now, so a test sets
            // grants or denials before calling answer; after granting CAMERA, that one entry
            // becomes PERMISSION_GRANTED.
            results[i] = app.checkSelfPermission(asked.requestedPermissions[i]);
        }
        // The request code is passed back unchanged so the screen can match the reply to its
        // request, and idling afterwards lets the listener callback run.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    private static View rationale(PermissionCheckActivity screen) {
        // The rationale is a DialogFragment added under the tag "rationale_view"; if it was never
        // shown, the lookup returns null and getView throws.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("rationale_view");
        return dialog.getView();
    }

    /** A permission asked before shows the rationale, then the system's grant reaches the listener */
    @Test
    public void rationaleThenGrantReachesTheListener() {
        // Making the package manager report that a rationale is due is what makes the screen show
        // the dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionUtil.requestPermissions(listener, Manifest.permission.CAMERA);
        PermissionCheckActivity screen = checkScreen();
        View rationale = rationale(screen);
        assertEquals(app.getString(R.string.permission_title), ((TextView) rationale.findViewById(R.id.title)).getText().toString());
        assertEquals("The camera shows you in meetings.", ((TextView) rationale.findViewById(R.id.message)).getText().toString());

        // The positive button makes the screen issue the real request; the grant is set only
        // afterwards, and answer reads it then.
        rationale.findViewById(R.id.btn_positive).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(screen);
        assertEquals(Manifest.permission.CAMERA, granted.get(0).getPermission());
        assertTrue(denied.isEmpty());
        // Once it has reported to the listener, the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancellingTheRationaleReportsTheDenialWithoutAsking() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionUtil.requestPermissions(listener, Manifest.permission.CAMERA);
        PermissionCheckActivity screen = checkScreen();
        // The negative button ends the check without any system request.
        rationale(screen).findViewById(R.id.btn_negative).performClick();
        ShadowLooper.idleMainLooper();
        // No permission request was recorded, so the denial comes from the cancel alone.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, denied.get(0).getPermission());
        assertTrue(granted.isEmpty());
    }

    /** From a web page: Wi-Fi info asks for location, and a denial reaches the page */
    @Test
    public void deniedLocationReachesTheWebPage() {
        H5Manager.getInstance().startPage(app, "https://example.com/wifi", "ThanoWebpage", "");
        Intent page = shadowOf(app).getNextStartedActivity();
        // The intent started by startPage is built into an H5Activity to obtain its page, and
        // idling lets the page finish loading.
        H5PageImpl h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get().getPage();
        ShadowLooper.idleMainLooper();
        // A one-element array lets the lambda store the result it receives.
        final JSONObject[] result = new JSONObject[1];
        // getWifiInfo needs location, so the call starts the check screen instead of answering at
        // once.
        h5.callJsApi("getWifiInfo", new JSONObject(), r -> {
            result[0] = r;
            return true;
        });

        PermissionCheckActivity screen = checkScreen();
        // Both location permissions are denied before answering, so every result passed back is
        // PERMISSION_DENIED.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(screen);
        assertEquals("wifi permission is denied!", result[0].getString("errorMessage"));
    }
}
