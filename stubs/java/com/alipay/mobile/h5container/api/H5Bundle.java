// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): what a page is opened
// with, its start parameters and the listeners told about its page and session.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class H5Bundle {
    private Bundle params = new Bundle();
    private final List<H5Listener> listeners = new ArrayList<>();

    /** A listener added twice is kept once. */
    public void addListener(H5Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<H5Listener> getListeners() {
        return listeners;
    }

    public void setParams(Bundle params) {
        this.params = params == null ? new Bundle() : params;
    }

    public Bundle getParams() {
        return params;
    }
}
