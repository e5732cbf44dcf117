/*
 * Robolectric tests that drive the pattern lock started by the login's setPatternLock step,
 * simulating each drawing with touch events. loginLock sets up a guest guide, calls setPatternLock
 * and builds the lock screen from the intent that call started. draw and stroke compute each dot's
 * centre on the lock's pattern view and send a down, moves and an ending event. Tests then read
 * the tip text, check whether the screen is finishing and count the LoginResultEvents that
 * listen() collects. A pattern set by one lock screen decides what the next loginLock call asks
 * for within the same test.
 */
package com.alibaba.cloudmeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmeeting.login.GuestGuideActivity;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.event.LoginResultEvent;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.patternlock.LockManager;
import com.obravex.patternlock.PatternAuthType;
import com.obravex.patternlock.PatternLockAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pattern lock, as the enterprise login starts it (ThanosLoginManager.setPatternLock), drawn
 * on its view by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest extends AppTestBase {

    /**
     * Both patterns have four dots and share dot 0. tooFewDotsAndAMismatchedConfirmAreRefused
     * shows that three dots are refused.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    private static final int[] OTHER = {0, 4, 8, 7};
    /**
     * Used only to look up the expected tip and toast strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the success flag of each LoginResultEvent. The tests check only how many events
     * arrived, not the flags.
     */
    private final List<Boolean> loginEvents = new ArrayList<>();

    @Before
    public void listen() {
        // Registered before each test, so the event a finishing lock screen posts is counted.
        BundlePlatform.getBundleContext().registerEventReceiver(LoginResultEvent.class, e -> loginEvents.add(e.isLoginSuccess()));
    }

    /** The login's lock step, over the app's top screen. */
    private PatternLockAuthActivity loginLock() {
        // The guide gives setPatternLock a screen to start from. The intent it starts is then
        // taken from the application's started-activity queue.
        Robolectric.buildActivity(GuestGuideActivity.class).setup();
        ThanosLoginManager.getInstance().setPatternLock();
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static PatternLockAuthActivity open(Intent intent) {
        // Checks that the next started screen is the lock and not some other activity before
        // building it from that intent.
        assertEquals(PatternLockAuthActivity.class.getName(), intent.getComponent().getClassName());
        PatternLockAuthActivity lock = Robolectric.buildActivity(PatternLockAuthActivity.class, intent).setup().get();
        // Runs pending main-looper work so the first tip is in place before a test reads it.
        ShadowLooper.idleMainLooper();
        return lock;
    }

    private static String tip(PatternLockAuthActivity lock) {
        // Reads the text view the pattern lock library uses for its prompts and error messages.
        return ((TextView) lock.findViewById(com.obravex.patternlock.R.id.tv_tip)).getText().toString();
    }

    /** Draws through the dots (0..8, row by row) the way a finger does. */
    private static void draw(PatternLockAuthActivity lock, int... dots) {
        // Ending with ACTION_UP finishes the drawing so the lock checks it. stroke with
        // ACTION_CANCEL ends it without a check.
        stroke(lock, MotionEvent.ACTION_UP, dots);
    }

    /** Touches down on the first dot, moves through the others and ends with the given action. */
    private static void stroke(PatternLockAuthActivity lock, int end, int... dots) {
        View view = lock.findViewById(com.obravex.patternlock.R.id.locusPatternView);
        // the grid: a centred square of the smaller side, dots at 1, 3 and 5 sixths of it
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int size = Math.min(w, h);
        float gap = size / 6f;
        // A single timestamp serves as both down time and event time for every event in the
        // stroke.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Column is dot % 3 and row is dot / 3, each at 1, 3 or 5 sixths. For dot 5 on a
            // padded area 600 wide and 900 high: size 600, gap 100, x = left padding + 0 + 5*100,
            // y = top padding + 150 + 3*100.
            float x = view.getPaddingLeft() + (w - size) / 2 + (dots[i] % 3 * 2 + 1) * gap;
            float y = view.getPaddingTop() + (h - size) / 2 + (dots[i] / 3 * 2 + 1) * gap;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // The ending event goes at the last dot's point. A single dot gets a down and the
            // ending event at the same spot, and an empty dot list sends no events at all.
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, end, x, y, 0));
            }
        }
        // Runs main-looper tasks due within the next second, so work the lock posts with a delay
        // after a drawing has run before the next drawing or tip read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Draws the same pattern twice, to enter it and then confirm it. This finishes that lock
     * screen and posts one login event.
     */
    private PatternLockAuthActivity setPattern() {
        PatternLockAuthActivity lock = loginLock();
        draw(lock, PATTERN);
        draw(lock, PATTERN);
        return lock;
    }

    /** The login sets a pattern; the next start's login verifies it */
    @Test
    public void loginSetsPatternAndNextStartVerifiesIt() {
        PatternLockAuthActivity lock = loginLock();
        // a cancelled touch leaves no dots for the next drawing
        stroke(lock, MotionEvent.ACTION_CANCEL, 6, 7);
        // The cancelled stroke did not count as a first entry, so the tip still asks for one.
        assertEquals(app.getString(R.string.patternlock_set_new_first), tip(lock));
        draw(lock, PATTERN);
        assertEquals(app.getString(R.string.patternlock_set_new_second), tip(lock));
        draw(lock, PATTERN);
        // A matching confirm finishes the lock, and the login sees exactly one result event.
        assertTrue(lock.isFinishing());
        assertEquals(1, loginEvents.size());

        // the next start reads the stored pattern anew (AppActivator's init)
        LockManager.getInstance().init(app, false);
        lock = loginLock();
        // With a stored pattern, loginLock now opens in verify mode, not set mode.
        assertEquals(app.getString(R.string.patternlock_validate_default_hint), tip(lock));
        draw(lock, OTHER);
        // One wrong drawing leaves four tries, so the fail string is formatted with 4.
        assertEquals(app.getString(R.string.patternlock_validate_fail_times, 4), tip(lock));
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
        // The correct pattern finishes the lock and posts the second event.
        assertEquals(2, loginEvents.size());
    }

    @Test
    public void tooFewDotsAndAMismatchedConfirmAreRefused() {
        PatternLockAuthActivity lock = loginLock();
        draw(lock, 0, 1, 2);
        // Three dots are refused before any first entry is kept.
        assertEquals(app.getString(R.string.patternlock_set_too_short), tip(lock));
        draw(lock, PATTERN);
        draw(lock, OTHER);
        assertEquals(app.getString(R.string.patternlock_set_not_match), tip(lock));
        // the first drawing was dropped: the next one starts over
        draw(lock, OTHER);
        assertEquals(app.getString(R.string.patternlock_set_new_second), tip(lock));
        // Nothing was confirmed, so the lock stays open and no login event was posted.
        assertFalse(lock.isFinishing());
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void wrongPatternsCountDownAndTheFifthClearsTheLock() {
        setPattern();
        PatternLockAuthActivity lock = loginLock();
        // Four wrong drawings count the tip down through 4, 3, 2 and 1 tries left.
        for (int left = 4; left > 0; left--) {
            draw(lock, OTHER);
            assertEquals(app.getString(R.string.patternlock_validate_fail_times, left), tip(lock));
        }
        draw(lock, OTHER);
        assertTrue(lock.isFinishing());
        // the login goes on and the next one asks for a new pattern
        assertEquals(2, loginEvents.size());
        // A new loginLock is back at the first set-up prompt, so the fifth failure removed the
        // stored pattern.
        assertEquals(app.getString(R.string.patternlock_set_new_first), tip(loginLock()));
    }

    /** The change screen, opened by its Intent */
    @Test
    public void changeAsksTheOldPatternThenSetsTheNewOne() {
        setPattern();
        // The auth type extra turns the same lock activity into the change flow. setPattern has
        // already stored PATTERN.
        Intent change = new Intent(app, PatternLockAuthActivity.class).putExtra("KEY_AUTH_TYPE", PatternAuthType.AUTH_CHANGE_AUTH);
        PatternLockAuthActivity lock = open(change);
        assertEquals(app.getString(R.string.patternlock_change_input_old), tip(lock));
        // The old pattern is accepted, and the screen moves on to entering a new one.
        draw(lock, PATTERN);
        assertEquals(app.getString(R.string.patternlock_set_new_first), tip(lock));
        draw(lock, OTHER);
        // OTHER is entered and confirmed as the new pattern. The login lock below accepts OTHER on
        // the first try.
        draw(lock, OTHER);

        lock = loginLock();
        draw(lock, OTHER);
        assertTrue(lock.isFinishing());
    }

    /**
     * Verifying offers the fingerprint when one is enrolled. Robolectric has no Android key
     * store for the fingerprint's key, so the dialog says so and hands back to the pattern.
     */
    @Test
    public void verifyingOffersTheFingerprintThenFallsBackToThePattern() {
        setPattern();
        // Grants the permission, reports fingerprint hardware and enrolls one fingerprint, so
        // verifying offers the fingerprint dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        PatternLockAuthActivity lock = loginLock();
        // Gives the lock 200 ms to show the fingerprint dialog under the tag "fingerPrinter".
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        DialogFragment dialog = (DialogFragment) lock.getSupportFragmentManager().findFragmentByTag("fingerPrinter");
        TextView status = dialog.getView().findViewById(com.obravex.patternlock.R.id.fingerprint_status);
        assertEquals(app.getString(R.string.patternlock_fingerprint_init_error), status.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Within another second the dialog removes itself, leaving the pattern view in use.
        assertFalse(dialog.isAdded());
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
    }
}
