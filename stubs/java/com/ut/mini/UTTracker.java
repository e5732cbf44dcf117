// Stand-in for the UT analytics SDK (com.ut.mini): an in-memory sink. Every hit that reaches it is kept in HITS
// (with the user and app fields added), so a test can see what was sent; nothing goes to a network.
// Page visits become "page" hits with their duration and page properties; exposure tags become
// "exposure" hits.
package com.ut.mini;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UTTracker {
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<Object, Map<String, String>> openPages = new WeakHashMap<Object, Map<String, String>>();

    public void send(Map<String, String> hit) {
        if (hit == null) return;
        Map<String, String> h = new HashMap<String, String>(hit);
        UTAnalytics ut = UTAnalytics.getInstance();
        if (ut.userId != null) h.put("_user", ut.userId);
        if (ut.app != null) {
            h.put("_appVersion", ut.app.getUTAppVersion());
            h.put("_channel", ut.app.getUTChannel());
        }
        HITS.add(h);
    }

    public synchronized void pageAppear(Object page, String pageName) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("_event", "page");
        p.put("_page", pageName);
        p.put("_start", String.valueOf(System.currentTimeMillis()));
        openPages.put(page, p);
    }

    public synchronized void pageDisAppear(Object page) {
        Map<String, String> p = openPages.remove(page);
        if (p == null) return;
        p.put("_duration", String.valueOf(System.currentTimeMillis() - Long.parseLong(p.remove("_start"))));
        send(p);
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        Map<String, String> p = openPages.get(page);
        if (p != null && properties != null) p.putAll(properties);
    }

    public void setExposureTag(View view, String page, String name, Map<String, String> kv) {
        Map<String, String> h = kv == null ? new HashMap<String, String>() : new HashMap<String, String>(kv);
        h.put("_event", "exposure");
        h.put("_page", page);
        h.put("_name", name);
        if (view != null) h.put("_viewId", String.valueOf(view.getId()));
        send(h);
    }

    public void refreshExposureDataByViewId(String name, String page) {
        Map<String, String> h = new HashMap<String, String>();
        h.put("_event", "exposure_refresh");
        h.put("_page", page);
        h.put("_name", name);
        send(h);
    }
}
