// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): the pages opened under one
// session id, with their shared data and the plugins registered for them. It ends when its last page
// closes.
package com.alipay.mobile.h5container.api;

import java.util.ArrayList;
import java.util.List;

public class H5Session {
    private final String id;
    private final H5Data data = new H5Data();
    private final H5PluginManager pluginManager = new H5PluginManager();
    private final List<H5Page> pages = new ArrayList<>();
    private final List<H5Listener> listeners;

    public H5Session(String id, List<H5Listener> listeners) {
        this.id = id;
        this.listeners = new ArrayList<>(listeners);
    }

    public String getId() {
        return id;
    }

    public H5Data getData() {
        return data;
    }

    public H5PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The listeners of the bundle that opened the session. */
    public List<H5Listener> getListeners() {
        return listeners;
    }

    public synchronized List<H5Page> getPages() {
        return new ArrayList<>(pages);
    }

    public synchronized void addPage(H5Page page) {
        pages.add(page);
    }

    public synchronized boolean removePage(H5Page page) {
        pages.remove(page);
        return pages.isEmpty();
    }

    public synchronized H5Page getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** Closes every page of the session, the newest first. */
    public void exitSession() {
        List<H5Page> list = getPages();
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).exitPage();
        }
    }
}
