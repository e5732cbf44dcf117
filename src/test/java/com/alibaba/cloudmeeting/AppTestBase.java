package com.alibaba.cloudmeeting;

import com.obravex.common.track.MonitorLogger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stand-in backend once and points the app at it before MyApplication is created.
 * Robolectric creates MyApplication anew for every test in one class loader, where Android runs
 * onCreate once per process: the one-shot statics that onCreate sets are cleared after each test.
 */
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("cloudmeeting.server", server.baseUrl());
        // Android's platform provider, which the JVM lacks
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @After
    public void endProcess() throws Exception {
        Field adapter = MonitorLogger.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
    }

    /** Runs the main looper until the condition holds: network answers come on other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
