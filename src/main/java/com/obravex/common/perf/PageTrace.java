/*
 * Static facade that forwards fragment lifecycle trace calls to one process-wide Adapter chosen
 * through setAdapter. Each trace method first checks that an adapter is installed and throws
 * otherwise, so setAdapter must run before any trace call.
 */
package com.obravex.common.perf;

public class PageTrace {
    /**
     * Shared by all callers, null until the first setAdapter call, and replaced by each later
     * call.
     */
    private static Adapter adapter;

    /**
     * Set a Adapter implementation
     *
     * @param adapterInstance
     */
    public static void setAdapter(Adapter adapterInstance) {
        adapter = adapterInstance;
    }

    public static void traceFragmentCreated(String pageName) {
        checkInit();
        adapter.onFragmentCreated(pageName);
    }

    public static void traceFragmentStarted(String pageName) {
        checkInit();
        adapter.onFragmentStarted(pageName);
    }

    public static void traceFragmentPaused(String pageName) {
        checkInit();
        adapter.onFragmentPaused(pageName);
    }

    private static void checkInit() {
        if (adapter == null)
            throw new IllegalArgumentException("You should init PageTrace before use");
    }

    public interface Adapter {
        void onFragmentCreated(String pageName);

        void setMainPage(String pageName);

        void onFragmentStarted(String pageName);
        void onFragmentPaused(String pageName);
    }
}
