package com.alibaba.cloudmeeting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.normandy.presenter.NormandyLoginPresenter;
import com.obravex.baseutil.monitor.AppStateMonitor;
import com.obravex.common.track.MonitorLogger;
import com.obravex.patternlock.LockManager;
import com.obravex.permission.util.CheckControl;

import com.facebook.soloader.SoLoader;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.Security;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Starts the stand-in backend once and points the app at it before MyApplication is created.
 * Robolectric creates MyApplication anew for every test in one class loader, where Android starts
 * a new process: the process-wide singletons that hold the last test's state are renewed after each.
 */
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("cloudmeeting.server", server.baseUrl());
        // Fresco's native libraries don't load on the JVM
        SoLoader.setInTestMode();
        // Android's platform provider, which the JVM lacks
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** The login manager of this test's process, holding this process's storage. */
    @Before
    public void newProcess() throws Exception {
        Constructor<ThanosLoginManager> login = ThanosLoginManager.class.getDeclaredConstructor();
        login.setAccessible(true);
        setStatic(ThanosLoginManager.class, "sInstance", login.newInstance());
    }

    @After
    public void endProcess() throws Exception {
        setStatic(MonitorLogger.class, "adapter", null);
        // it watches the activities of the application it was first given
        setStatic(AppStateMonitor.class, "instance", null);
        // the lock's singleton holds the last caller's callback
        Class<?> lock = Class.forName("com.obravex.patternlock.LockManager$SingletonHolder");
        Constructor<?> manager = LockManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        setStatic(lock, "instance", manager.newInstance());
        // the permission queue holds the last test's check screen
        Constructor<CheckControl> check = CheckControl.class.getDeclaredConstructor();
        check.setAccessible(true);
        setStatic(CheckControl.class, "instance", check.newInstance());
        // the H5 container's sessions and global plugins live as long as the process
        setStatic(com.alipay.mobile.nebulacore.Nebula.class, "sService", null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Waits, as a user reading the screen would, until the login screen's presenter has made the
     * device key pair it generates in the background and sends with a sign-in or sign-up.
     */
    protected static void awaitDeviceKey(LoginBaseActivity screen) throws Exception {
        Field presenter = LoginBaseActivity.class.getDeclaredField("loginPresenter");
        presenter.setAccessible(true);
        Field publicKey = NormandyLoginPresenter.class.getDeclaredField("publicKey");
        publicKey.setAccessible(true);
        await(() -> publicKey.get(presenter.get(screen)) != null);
    }

    /** The user agreed to the privacy terms on an earlier start. */
    protected static void agree() {
        RuntimeEnvironment.getApplication().getSharedPreferences("appStartUp", Context.MODE_PRIVATE).edit()
                .putBoolean("privacyAgreed", true).commit();
    }

    /** A new user agreed, logged in with an SMS code and took the nickname "Ann", as on the login screen. */
    protected static void logIn() throws Exception {
        agree();
        new LoginTest().newUserLogsInWithSmsCodeAndNickname();
    }

    /** The shown view whose text is exactly that, or null. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static final AtomicInteger NUMBERS = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /** A mobile number no test used before, with the given 3-digit prefix. */
    protected static String newMobile(String prefix) {
        return prefix + String.format("%08d", NUMBERS.incrementAndGet());
    }

    /** Runs the main looper for that long, handling what other threads answer meanwhile. */
    protected static void runFor(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ShadowLooper.idleMainLooper()) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds: network answers come on other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                List<StubServer.Call> calls = server.requests();
                StringBuilder last = new StringBuilder("timed out; last requests:");
                for (StubServer.Call call : calls.subList(Math.max(0, calls.size() - 3), calls.size())) {
                    last.append(' ').append(call.path).append(call.body);
                }
                throw new AssertionError(last + "; toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
