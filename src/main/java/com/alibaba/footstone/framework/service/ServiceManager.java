/*
 * Keeps two kinds of services keyed by class. Global instances are registered directly and
 * returned as they are. Factory-made instances are created by getService on the first request,
 * then cached and reference-counted. Each getService for a factory class should be paired with an
 * ungetService: when the count reaches zero, the cached instance is dropped and the factory's
 * ungetService is called. All map access happens under the manager's own lock.
 */
package com.alibaba.footstone.framework.service;

import com.alibaba.footstone.framework.ServiceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ServiceManager manages services
 */
public class ServiceManager {

    /**
     * Pairs one factory-made instance with the number of outstanding getService calls for it; the
     * count starts at 1 because the first such call creates it.
     */
    private static class ServiceProxy {
        final Object service;
        final AtomicInteger count;

        ServiceProxy(Object service) {
            this.service = service;
            this.count = new AtomicInteger(1);
        }
    }

    private Map<Class<?>, Object> globalServices = new HashMap<>();
    /**
     * Instances currently handed out, keyed by requested class; an entry stays only while its
     * count is above zero.
     */
    private Map<Class<?>, ServiceProxy> cachedServices = new HashMap<>();
    private Map<Class<?>, ServiceFactory> serviceFactories = new HashMap<>();

    public <T> T getGlobalService(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        synchronized (this) {
            Object service = globalServices.get(clazz);
            if (service != null) {
                //noinspection unchecked
                return (T) service;
            }
        }
        return null;
    }

    public <T> T getService(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        synchronized (this) {
            ServiceProxy serviceProxy = cachedServices.get(clazz);
            if (serviceProxy == null) {
                ServiceFactory serviceFactory = serviceFactories.get(clazz);
                if (serviceFactory == null) {
                    return null;
                }
                // On a cache miss the factory is asked once, and later calls reuse this instance
                // and only raise the count, e.g. three calls give count 3 and one factory call.
                final Object service = serviceFactory.getService(clazz);

                serviceProxy = new ServiceProxy(service);
                cachedServices.put(clazz, serviceProxy);
                //noinspection unchecked
                return (T) service;
            } else {
                serviceProxy.count.incrementAndGet();
                //noinspection unchecked
                return (T) serviceProxy.service;
            }
        }
    }

    public <T> void ungetService(final Class<T> clazz) {
        if (clazz == null) {
            return;
        }
        synchronized (this) {
            // Classes never fetched, or already released to zero, are ignored, so extra calls
            // change nothing.
            ServiceProxy serviceProxy = cachedServices.get(clazz);
            if (serviceProxy != null) {
                // 引用计数 > 0 说明 service 正被使用
                if (serviceProxy.count.decrementAndGet() == 0) {
                    cachedServices.remove(clazz);
                    // The factory is looked up at release time, so if it was unregistered
                    // meanwhile its ungetService is not called.
                    ServiceFactory serviceFactory = serviceFactories.get(clazz);
                    if (serviceFactory != null) {
                        serviceFactory.ungetService(clazz);
                    }
                }
            }
        }
    }

    public <T> void registerServiceFactory(Class<T> clazz, ServiceFactory serviceFactory) {
        if (clazz == null || serviceFactory == null) {
            return;
        }
        synchronized (this) {
            serviceFactories.put(clazz, serviceFactory);
        }
    }

    public <T> void registerGlobalService(Class<T> clazz, T t) {
        if (clazz == null || t == null) {
            return;
        }
        synchronized (this) {
            globalServices.put(clazz, t);
        }
    }

    public <T> void unregisterServiceFactory(Class<T> clazz) {
        if (clazz == null) {
            return;
        }
        synchronized (this) {
            // Removing a factory leaves any cached instance in place; getService keeps returning
            // it until its count falls to zero.
            serviceFactories.remove(clazz);
        }
    }

    public <T> void unregisterGlobalService(Class<T> clazz) {
        if (clazz == null) {
            return;
        }
        synchronized (this) {
            globalServices.remove(clazz);
        }
    }

    /**
     * Size readers take the same lock as the mutators, so they see a consistent snapshot.
     */
    synchronized int getGlobalServicesCount() {
        return globalServices.size();
    }

    synchronized int getServiceFactoriesCount() {
        return serviceFactories.size();
    }

    synchronized int getServiceCacheCount() {
        return cachedServices.size();
    }

}
