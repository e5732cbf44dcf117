/*
 * Base activator that reads an optional "router" object from the bundle params on start, builds a
 * BasicRouterBus from its "config" array and registers it with the context. It then calls
 * initWithParam for subclass setup. On stop it calls deinit first and then unregisters the bus it
 * registered. Subclasses override the hooks and must call super for start and stop.
 */
package com.alibaba.footstone.framework.extension;

import android.support.annotation.CallSuper;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.alibaba.footstone.framework.BundleActivator;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.RouterBus;
import com.alibaba.footstone.framework.router.BasicRouterBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasicBundleActivator implements BundleActivator {

    protected RouterBus routerBus;

    @CallSuper
    @Override
    public void start(BundleContext context, JSONObject params) {
        // With null params neither the router bus nor initWithParam is set up.
        if (params == null) return;

        JSONObject router = params.optJSONObject("router");

        if (router != null) {
            initRouterBus(context, router);
        }

        // Runs whether or not a router bus was registered.
        initWithParam(context, params);
    }

    protected void initWithParam(BundleContext context, JSONObject params) {

    }


    @Override
    public void lazyInit(BundleContext context) {

    }

    @CallSuper
    @Override
    public void stop(BundleContext context) {
        // Subclass cleanup runs before the router bus is removed, so routes are still registered
        // during deinit.
        deinit(context);
        deinitRouterBus(context);
    }

    protected void deinit(BundleContext context) {
        // child implement.
    }

    private void initRouterBus(BundleContext context, JSONObject router) {
        JSONArray configArray = router.optJSONArray("config");
        // A missing or empty "config" registers nothing, leaving routerBus null so stop skips
        // unregistering.
        if (configArray == null || configArray.length() == 0) return;

        // The default priority is 6; a "priority" string of "10" gives 10, and a non-numeric
        // string throws NumberFormatException out of start.
        int priority = 6;
        String priorityValue = router.optString("priority");
        if (!TextUtils.isEmpty(priorityValue)) {
            priority = Integer.valueOf(priorityValue);
        }

        registerRouterBus(context, configArray, priority);
    }

    protected void deinitRouterBus(BundleContext context) {
        if (routerBus != null) {
            context.unregisterRouterBus(routerBus);
            // Cleared so a second stop does not unregister the same bus again.
            routerBus = null;
        }
    }

    protected void registerRouterBus(BundleContext context, JSONArray configArray, int priority) {
        routerBus = new BasicRouterBus(configArray, priority);
        context.registerRouterBus(routerBus);
    }

    @VisibleForTesting
    RouterBus getRouterBus() {
        return routerBus;
    }
}
