/*
 * Implements every PageTrace callback as a no-op, so installing it passes PageTrace's init check
 * while recording nothing.
 */
package com.obravex.common.perf;

/**
 * A default Adapter
 */
public class DefaultPageTraceAdapter implements PageTrace.Adapter {
    @Override
    public void onFragmentCreated(String name) {

    }

    @Override
    public void setMainPage(String name) {

    }

    @Override
    public void onFragmentStarted(String name) {

    }

    @Override
    public void onFragmentPaused(String name) {

    }
}
