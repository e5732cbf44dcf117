// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): the plugins of one scope
// (a session, or the whole container for global plugins). Each plugin's actions are read once, when
// it is registered. Interceptors are asked newest first, so a plugin registered after others (a
// permission gate) sees their actions before they do; handlers are asked oldest first.
package com.alipay.mobile.h5container.api;

import java.util.ArrayList;
import java.util.List;

public class H5PluginManager {
    private final List<H5Plugin> plugins = new ArrayList<>();
    private final List<H5EventFilter> filters = new ArrayList<>();

    public synchronized void register(H5Plugin plugin) {
        if (plugin == null) {
            return;
        }
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        plugins.add(plugin);
        filters.add(filter);
    }

    public void register(List<H5Plugin> list) {
        if (list != null) {
            for (H5Plugin plugin : list) {
                register(plugin);
            }
        }
    }

    /** The plugins that take the action, in registration order. */
    public synchronized List<H5Plugin> pluginsFor(String action) {
        List<H5Plugin> result = new ArrayList<>();
        for (int i = 0; i < plugins.size(); i++) {
            if (filters.get(i).hasAction(action)) {
                result.add(plugins.get(i));
            }
        }
        return result;
    }

    public boolean intercept(H5Event event, H5BridgeContext context) {
        List<H5Plugin> list = pluginsFor(event.getAction());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).interceptEvent(event, context)) {
                return true;
            }
        }
        return false;
    }

    public boolean handle(H5Event event, H5BridgeContext context) {
        for (H5Plugin plugin : pluginsFor(event.getAction())) {
            if (plugin.handleEvent(event, context)) {
                return true;
            }
        }
        return false;
    }

    /** Lets every plugin release what it holds and forgets them. */
    public void release() {
        List<H5Plugin> list;
        synchronized (this) {
            list = new ArrayList<>(plugins);
            plugins.clear();
            filters.clear();
        }
        for (H5Plugin plugin : list) {
            plugin.onRelease();
        }
    }
}
