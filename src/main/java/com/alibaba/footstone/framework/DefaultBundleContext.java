/*
 * Implements BundleContext by forwarding every call to one of three managers supplied at
 * construction: service lookup and registration go to ServiceManager, routing and router buses to
 * RouterManager, event receivers and events to EventManager. It keeps no state beyond those
 * references. BundleManager builds one instance and hands it to each bundle it creates, so
 * whatever one bundle registers here is reachable by every other bundle through the same managers.
 */
package com.alibaba.footstone.framework;

import android.content.Context;
import android.content.Intent;

import com.alibaba.footstone.framework.message.EventManager;
import com.alibaba.footstone.framework.router.RouterManager;
import com.alibaba.footstone.framework.service.ServiceManager;

import java.util.Map;

class DefaultBundleContext implements BundleContext {

    /**
     * Set once in the constructor; whether a manager is thread-safe is up to that manager.
     */
    private final ServiceManager serviceManager;
    private final RouterManager  routerManager;
    private final EventManager mEventManager;

    public DefaultBundleContext(ServiceManager serviceManager, RouterManager routerManager, EventManager eventManager) {
        this.serviceManager = serviceManager;
        this.routerManager = routerManager;
        this.mEventManager = eventManager;
    }

    @Override
    public <T> T getGlobalService(Class<T> clazz) {
        // Global lookups, scoped lookups, factories and global registrations all go to one
        // ServiceManager, so how they relate is decided there.
        return serviceManager.getGlobalService(clazz);
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        return serviceManager.getService(clazz);
    }

    @Override
    public <T> void ungetService(Class<T> clazz) {
        serviceManager.ungetService(clazz);
    }

    @Override
    public <T> void registerServiceFactory(Class<T> clazz, ServiceFactory factory) {
        serviceManager.registerServiceFactory(clazz, factory);
    }

    @Override
    public <T> void unregisterServiceFactory(Class<T> clazz) {
        serviceManager.unregisterServiceFactory(clazz);
    }

    @Override
    public <T> void registerGlobalService(Class<T> clazz, T service) {
        serviceManager.registerGlobalService(clazz, service);
    }

    @Override
    public <T> void unregisterGlobalService(Class<T> clazz) {
        serviceManager.unregisterGlobalService(clazz);
    }

    @Override
    public void registerRouterBus(RouterBus routerBus) {
        // BasicBundleActivator registers its bus here on start and removes the same instance on
        // stop.
        routerManager.registerRouterBus(routerBus);
    }

    @Override
    public void unregisterRouterBus(RouterBus routerBus) {
        routerManager.unregisterRouterBus(routerBus);
    }

    @Override
    public boolean router(Context context, String uri) {
        // The four router overloads map one-to-one onto RouterManager overloads and return its
        // result unchanged.
        return routerManager.router(context, uri);
    }

    @Override
    public boolean router(Context context, String uri, int requestCode) {
        return routerManager.router(context, uri, requestCode);
    }

    @Override
    public boolean router(Context context, String uri, Map<String, String> params) {
        return routerManager.router(context, uri, params);
    }

    @Override
    public boolean router(Context context, String uri, Map<String, String> params, int requestCode) {
        return routerManager.router(context, uri, params, requestCode);
    }

    @Override
    public <T extends Event> void registerEventReceiver(Class<T> clazz, EventReceiver<T> eventReceiver) {
        // Receivers are registered per event class; unregistering needs the same class and
        // receiver instance.
        mEventManager.registerEventReceiver(clazz, eventReceiver);
    }

    @Override
    public <T extends Event> void unregisterEventReceiver(Class<T> clazz, EventReceiver<T> eventReceiver) {
        mEventManager.unregisterEventReceiver(clazz, eventReceiver);
    }

    @Override
    public <T extends Event> void sendEvent(T event) {
        // Delivery of the event to receivers is handled entirely by EventManager.
        mEventManager.sendEvent(event);
    }

    @Override
    public Intent getRouterIntent(Context context, String uri) {
        // Calls process rather than router and returns the Intent it builds, passing the fixed
        // request code -1037.
        return routerManager.process(context, uri, -1037);
    }

    @Override
    public Intent getRouterIntent(Context context, String uri, Map<String, String> params) {
        // Uses the same -1037 request code as the overload above, with the extra params passed
        // through.
        return routerManager.process(context, uri, params, -1037);
    }
}
