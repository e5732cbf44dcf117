/*
 * Lists what a bundle calls on the shared framework. Services are looked up, registered and
 * released by their class, router buses are added and removed, uris are routed, and event
 * receivers are registered by event class with events sent to them. The four router overloads
 * differ only in optional parameters and a request code.
 */
package com.alibaba.footstone.framework;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * What every bundle shares: global services, routers and events.
 */
public interface BundleContext {

    <T> T getGlobalService(Class<T> clazz);

    <T> T getService(Class<T> clazz);

    <T> void ungetService(Class<T> clazz);

    <T> void registerServiceFactory(Class<T> clazz, ServiceFactory factory);

    <T> void unregisterServiceFactory(Class<T> clazz);

    <T> void registerGlobalService(Class<T> clazz, T service);

    <T> void unregisterGlobalService(Class<T> clazz);

    void registerRouterBus(RouterBus routerBus);

    void unregisterRouterBus(RouterBus routerBus);

    boolean router(Context context, String uri);

    boolean router(Context context, String uri, int requestCode);

    boolean router(Context context, String uri, Map<String, String> params);

    boolean router(Context context, String uri, Map<String, String> params, int requestCode);

    <T extends Event> void registerEventReceiver(Class<T> clazz, EventReceiver<T> eventReceiver);

    <T extends Event> void unregisterEventReceiver(Class<T> clazz, EventReceiver<T> eventReceiver);

    <T extends Event> void sendEvent(T event);

    /**
     * Takes the same uri and parameters as router but returns an Intent instead of a boolean.
     */
    Intent getRouterIntent(Context context, String uri);

    Intent getRouterIntent(Context context, String uri, Map<String, String> params);
}
