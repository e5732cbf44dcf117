// Stand-in for the Nebula H5 container (com.alipay.mobile.nebulacore.api): opens pages and keeps the
// sessions they belong to. startPage shows a page in the container's page activity
// (com.alipay.mobile.nebulacore.ui.H5Activity); pages with the same sessionId parameter share one
// session, which is created (listeners' onSessionCreated) with its first page and destroyed
// (plugins released, onSessionDestroyed) with its last.
package com.alipay.mobile.nebulacore.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ProviderManager;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.H5WebDriverHelper;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.env.H5Environment;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NebulaService implements H5Service {
    private final H5ProviderManager providerManager = new H5ProviderManager();
    private final H5PluginManager pluginManager = new H5PluginManager();
    private final List<H5Session> sessions = new ArrayList<>();
    private final Map<String, H5Bundle> pendingBundles = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile H5WebDriverHelper webDriverHelper;

    @Override
    public H5ProviderManager getProviderManager() {
        return providerManager;
    }

    /** The global plugins, asked for every page's events after the session's own. */
    public H5PluginManager getPluginManager() {
        return pluginManager;
    }

    public void setWebDriverHelper(H5WebDriverHelper helper) {
        webDriverHelper = helper;
    }

    public H5WebDriverHelper getWebDriverHelper() {
        return webDriverHelper;
    }

    /** The session whose page was opened last, or null when no page is open. */
    public synchronized H5Session getTopSession() {
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }

    public H5Page getTopH5Page() {
        H5Session session = getTopSession();
        return session == null ? null : session.getTopPage();
    }

    @Override
    public void startPage(Context context, H5Bundle bundle) {
        Context from = context != null ? context : H5Environment.getContext();
        String token = "h5bundle_" + seq.incrementAndGet();
        pendingBundles.put(token, bundle);
        Intent intent = new Intent(from, H5Activity.class).putExtra(H5Activity.EXTRA_BUNDLE, token);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /** The bundle a page activity was started for, handed out once. */
    public H5Bundle takeBundle(String token) {
        return token == null ? null : pendingBundles.remove(token);
    }

    @Override
    public H5Page createPage(Activity activity, H5Bundle bundle) {
        return openPage(activity, bundle);
    }

    @Override
    public void createPageAsync(final Activity activity, final H5Bundle bundle, final H5PageReadyListener listener) {
        H5Utils.runOnMain(() -> {
            H5Page page = openPage(activity, bundle);
            if (listener != null) {
                listener.getH5Page(page);
            }
        }, 0);
    }

    /** Opens the page in the activity, in the session of its sessionId, and starts loading its url. */
    public H5PageImpl openPage(Activity activity, H5Bundle bundle) {
        String sessionId = bundle.getParams().getString("sessionId");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "session_" + seq.incrementAndGet();
        }
        H5Session session = null;
        synchronized (this) {
            for (H5Session s : sessions) {
                if (s.getId().equals(sessionId)) {
                    session = s;
                }
            }
            if (session != null) {
                sessions.remove(session);
                sessions.add(session);
            }
        }
        if (session == null) {
            session = new H5Session(sessionId, bundle.getListeners());
            synchronized (this) {
                sessions.add(session);
            }
            for (H5Listener listener : session.getListeners()) {
                listener.onSessionCreated(session);
            }
        }
        H5PageImpl page = new H5PageImpl(activity, bundle, session);
        session.addPage(page);
        for (H5Listener listener : page.getListeners()) {
            listener.onPageCreated(page);
        }
        page.load();
        return page;
    }

    /** Called by a page as it closes; the session ends with its last page. */
    public void closePage(H5PageImpl page) {
        H5Session session = page.getParent();
        for (H5Listener listener : page.getListeners()) {
            listener.onPageDestroyed(page);
        }
        if (session.removePage(page)) {
            synchronized (this) {
                sessions.remove(session);
            }
            session.getPluginManager().release();
            for (H5Listener listener : session.getListeners()) {
                listener.onSessionDestroyed(session);
            }
        }
    }
}
