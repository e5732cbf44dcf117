package com.alibaba.cloudmeeting;

import com.obravex.common.track.MonitorLogger;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric creates MyApplication anew for every test in one class loader, where Android runs
 * onCreate once per process: the one-shot statics that onCreate sets are cleared after each test.
 */
public abstract class AppTestBase {

    @After
    public void endProcess() throws Exception {
        Field adapter = MonitorLogger.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
    }
}
